/*
 * Sends packing tasks, packing results, monitor pings and callback notices to other services,
 * mostly by putting an AsyncBean on a named queue through AsyncClient. For tasks and results,
 * PackingSocketModeConfig can switch sending to a REST post instead. Most queue names are built as
 * "Public-", then a service name (this application's name or the one
 * GeneralUtil.getRealServiceName returns), then a fixed suffix and a group key. After most sends,
 * ExceptionLoggingTemplate records the queue name against the task id. The trigger-task method
 * calls each target service over REST with a slim copy of the context. It shares the full context
 * through a cache key and picks up any replacement context stored under a matching ":After:" key.
 */
package com.zalmevel.ebuilder.common.packing.service.impl;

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
import com.zalmevel.ebuilder.common.packing.service.PackingDynamicQueueService;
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
 * Spring singleton whose collaborators are all injected, so every method works only from its
 * arguments and the configuration values below.
 */
@Service
public class PackingDynamicQueueServiceImpl implements PackingDynamicQueueService {

    private static final Logger logger = LoggerFactory.getLogger(PackingDynamicQueueServiceImpl.class);

    private static final String SOCKET_MODE_MQ = "mq";
    /**
     * Matched case-insensitively against packingSocketMode.getMode(); any other mode value, null
     * included, falls through to the queue branch in sendPackingTask and sendPackingResult.
     */
    private static final String SOCKET_MODE_REST = "rest";
    private static final String SOCKET_MODE_RPC = "rpc";

    /**
     * Used as the service part of a queue name whenever the resolved service name equals it
     * (sendPackingTask, sendHealthMonitor) or equals the caller's own service name
     * (sendPackingTaskForApp, sendVersionMonitor).
     */
    @Value("${spring.application.name}")
    private String applicationName;

    /**
     * 数据库类型
     */
    @Value("${weaver.ebuilder.packing.db-type}")
    protected String dbType;

    /**
     * Defaults to "0"; appended unchanged to the self-monitor and version-monitor queue names, and
     * passed as the group key by the two-argument sendHealthMonitor.
     */
    @Value("${weaver.publishkit.group:0}")
    private String publishkitGroupKey;

    /**
     * Defaults to true; when set, a queued packing result is also saved through packingRpcService
     * right after the send.
     */
    @Value("${weak.dependence.mq:true}")
    private Boolean weakDependenceMq;


    @Resource
    private PackingSocketModeConfig packingSocketMode;
    @Resource
    private AsyncClient asyncClient;

    @Resource
    private CommonRestService commonRestService;


    @Resource
    private GeneralUtil generalUtil;

    @Resource
    private QueryDatasMapper queryDatasMapper;

    @Resource
    private ExceptionLoggingTemplate exceptionLoggingTemplate;

    @RpcReference
    private PackingRpcService packingRpcService;

    @Override
    public void sendPackingTask(EbuilderPackingContext packingContext) {
        // Picks one channel per call: "rest" posts to the target service, "rpc" delegates to
        // sendPackingTaskByRpc, and anything else builds a queue name.
        if (SOCKET_MODE_REST.equalsIgnoreCase(packingSocketMode.getMode())) {
            sendPackingTaskByRest(packingContext);
        } else if (SOCKET_MODE_RPC.equalsIgnoreCase(packingSocketMode.getMode())) {
            sendPackingTaskByRpc(packingContext);
        } else {
            AsyncBean<EbuilderPackingContext> asyncBean = new AsyncBean<>();
            asyncBean.setMessage(packingContext);
            StringBuilder queueName = new StringBuilder();
            queueName.append("Public").append("-");

            // When the resolved name equals applicationName ignoring case, applicationName's own
            // spelling is appended, so the queue name follows this application's casing.
            String groupServiceName = generalUtil.getRealServiceName(packingContext.getServiceName(), packingContext.getPublishkitGroupKey());
            if (StringUtils.equalsIgnoreCase(groupServiceName, applicationName)) {
                queueName.append(applicationName);
            } else {
                queueName.append(groupServiceName);
            }
            // Here the publish-kit check runs on the resolved name, not the raw service name.
            // Example: resolved "formsvc", check true, group key "2" gives
            // "Public-formsvc-EbuildPackingQueue2"; with the check false the suffix is "0".
            String publishKitGroupKey = PackingUtil.judgePublishKitServer(groupServiceName) ? packingContext.getPublishkitGroupKey() : "0";
            queueName.append("-").append("EbuildPackingQueue").append(publishKitGroupKey);
            asyncBean.setQueue(queueName.toString());
            logger.info("PackingDynamicQueueService ==> sendPackingTask, queue:{}, message: {}", asyncBean.getQueue(), JSON.toJSONString(asyncBean.getMessage()));
            // Both the send and the log-table insert sit in this try. A failure in either is
            // logged and replaced by EbPackingException(MQ_SEND_EXCEPTION), so callers see only
            // that error code.
            try {
                asyncClient.send(asyncBean);
                // 记录异常日志表的队列发送时间
                exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(packingContext.getPackingTaskId()), packingContext.getServiceName(), "sendMessage", "", asyncBean.getQueue(), "", "");
            } catch (Exception e) {
                logger.error("发送mq异常：{}", e.getMessage(), e);
                throw new EbPackingException(EbPackingErrorEnum.MQ_SEND_EXCEPTION);
            }
        }
    }

    /**
     * Unlike sendPackingTask there is no mode switch and no "Public-" prefix. The name carries
     * dbType, and the group key is appended with no publish-kit check. Example: dbType "mysql",
     * key "1", resolved name equal to the service name gives applicationName +
     * "-mysql-EbuildPackingQueue1".
     */
    @Override
    public void sendPackingTaskForApp(EbuilderPackingContext packingContext) {
        AsyncBean<EbuilderPackingContext> asyncBean = new AsyncBean<>();
        asyncBean.setMessage(packingContext);
        StringBuilder queueName = new StringBuilder();
        String groupServiceName = generalUtil.getRealServiceName(packingContext.getServiceName(), packingContext.getPublishkitGroupKey());
        if (StringUtils.equalsIgnoreCase(groupServiceName, packingContext.getServiceName())) {
            queueName.append(applicationName);
        } else {
            queueName.append(groupServiceName);
        }
        queueName.append("-")
                .append(dbType)
                .append("-")
                .append("EbuildPackingQueue")
                .append(packingContext.getPublishkitGroupKey());
        asyncBean.setQueue(queueName.toString());
        logger.info("PackingDynamicQueueService ==> sendPackingTaskForApp, queue:{}, message: {}", asyncBean.getQueue(), JSON.toJSONString(asyncBean.getMessage()));
        // No try here, so a send failure reaches the caller as it was thrown, and the log-table
        // insert is skipped.
        asyncClient.send(asyncBean);
        // 记录异常日志表的队列发送时间
        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(packingContext.getPackingTaskId()), packingContext.getServiceName(), "sendMessage", "", asyncBean.getQueue(), "", "");
    }

    @Override
    public void sendPackingResult(EbuilderPackingStatus packingStatus) {
        // Same mode dispatch as sendPackingTask; the queue branch always targets one fixed,
        // tenant-tagged queue, whatever the status's service.
        if (SOCKET_MODE_REST.equalsIgnoreCase(packingSocketMode.getMode())) {
            sendPackingResultByRest(packingStatus);
        } else if (SOCKET_MODE_RPC.equalsIgnoreCase(packingSocketMode.getMode())) {
            sendPackingResultByRpc(packingStatus);
        } else {
            AsyncBean<EbuilderPackingStatus> asyncBean = new AsyncBean<>();
            asyncBean.setMessage(packingStatus);
            asyncBean.setQueue("Public-EbuilderPackingCenterServiceQueue0");
            asyncBean.setTenantKey(packingStatus.getTenantKey());
            logger.info("PackingDynamicQueueService ==> sendPackingResult, queue:{}, message: {}", asyncBean.getQueue(), JSON.toJSONString(asyncBean.getMessage()));
            asyncClient.send(asyncBean);

            // 记录异常日志表的队列发送时间
            exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(packingStatus.getTaskId()), packingStatus.getServiceName(), "sendMessage", "", asyncBean.getQueue(), "", "");
            // Runs only after the send and the log insert have returned; an exception from either
            // ends the method before the RPC save.
            if (weakDependenceMq) {
                weakDependenceMqMethod(packingStatus);
            }
        }
    }

    /**
     * 在进入mq之后，执行rpc的方法。
     * 若mq出现问题，此处也进不来，若rpc出现问题，也需要catch，防止抛异常后影响正常后续操作
     */
    private void weakDependenceMqMethod(EbuilderPackingStatus packingStatus) {

        // Clearing details changes the caller's packingStatus object, so the caller no longer sees
        // its details afterwards. Any RPC failure is only logged, so the already completed queue
        // send still counts as the outcome.
        try {
            // 清空明细后再保存状态
            packingStatus.setDetails(new ArrayList<>());
            packingRpcService.savePackingStatus(packingStatus);
        } catch (Exception e) {
            logger.error("savePackingStatus error", e);
        }
    }

    /**
     * Sends to a bare queue name with no prefix, group suffix or tenant key, and never triggers
     * the RPC save.
     */
    @Override
    public void sendPackingResultForApp(EbuilderPackingStatus packingStatus) {
        AsyncBean<EbuilderPackingStatus> asyncBean = new AsyncBean<>();
        asyncBean.setMessage(packingStatus);
        asyncBean.setQueue("EbuilderPackingCenterServiceQueue");
        logger.info("PackingDynamicQueueService ==> sendPackingResultForApp, queue:{}, message: {}", asyncBean.getQueue(), JSON.toJSONString(asyncBean.getMessage()));
        asyncClient.send(asyncBean);
        // 记录异常日志表的队列发送时间
        exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(packingStatus.getTaskId()), packingStatus.getServiceName(), "sendMessage", "", asyncBean.getQueue(), "", "");
    }

    /**
     * Uses the configured group key, which defaults to "0".
     */
    @Override
    public void sendHealthMonitor(String taskId, String serviceName) {
        sendHealthMonitor(taskId, serviceName, publishkitGroupKey);
    }

    /**
     * The message is a JSON object with only taskId and serviceName. Example: resolved name
     * "formsvc", check true, key "3" gives "Public-formsvc-Ebuilder-health-monitor3". The
     * publish-kit check runs on the raw serviceName here, not on the resolved name.
     */
    @Override
    public void sendHealthMonitor(String taskId, String serviceName, String publishkitGroupKey) {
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
        queueName.append("-").append("Ebuilder-health-monitor")
                .append(PackingUtil.judgePublishKitServer(serviceName) ? publishkitGroupKey : "0");
        asyncBean.setQueue(queueName.toString());
        logger.info("PackingDynamicQueueService ==> sendHealthMonitor, queue:{}, message: {}", asyncBean.getQueue(), JSON.toJSONString(asyncBean.getMessage()));
        asyncClient.send(asyncBean);
        // 记录异常日志表的队列发送时间
        exceptionLoggingTemplate.insertExceptionMessage(taskId, serviceName, "sendMessage", "", asyncBean.getQueue(), "", "");
    }

    /**
     * The message is the bare taskId string rather than JSON; with the default key the queue is
     * "Public-packing-self-monitor0". No log-table row is written, and send failures are wrapped
     * as MQ_SEND_EXCEPTION.
     */
    @Override
    public void sendHealthSelfMonitor(String taskId) {
        AsyncBean<String> asyncBean = new AsyncBean<>();
        asyncBean.setMessage(taskId);
        asyncBean.setQueue("Public-packing-self-monitor" + publishkitGroupKey);
        logger.info("PackingDynamicQueueService ==> sendHealthSelfMonitor, queue:{}, message: {}", asyncBean.getQueue(), asyncBean.getMessage());
        try {
            asyncClient.send(asyncBean);
        } catch (Exception e) {
            logger.error("发送mq异常：{}", e.getMessage(), e);
            throw new EbPackingException(EbPackingErrorEnum.MQ_SEND_EXCEPTION);
        }
    }

    /**
     * Resolves the name with the one-argument getRealServiceName, and when nothing changes it uses
     * applicationName in place of serviceName. The suffix is always the configured group key, with
     * no publish-kit check.
     */
    @Override
    public void sendVersionMonitor(String taskId, String serviceName) {
        AsyncBean<String> asyncBean = new AsyncBean<>();
        Map<String, String> map = new HashMap<>(2);
        map.put("taskId", taskId);
        map.put("serviceName", serviceName);
        asyncBean.setMessage(JSON.toJSONString(map));
        StringBuilder queueName = new StringBuilder();
        queueName.append("Public").append("-");
        String groupServiceName = generalUtil.getRealServiceName(serviceName);
        if (StringUtils.equalsIgnoreCase(groupServiceName, serviceName)) {
            queueName.append(applicationName);
        } else {
            queueName.append(groupServiceName);
        }
        queueName.append("-").append("packing-version-monitor").append(publishkitGroupKey);
        asyncBean.setQueue(queueName.toString());
        logger.info("PackingDynamicQueueService ==> sendVersionMonitor, queue:{}, message: {}", asyncBean.getQueue(), JSON.toJSONString(asyncBean.getMessage()));
        asyncClient.send(asyncBean);
        // 记录异常日志表的队列发送时间
        exceptionLoggingTemplate.insertExceptionMessage(taskId, serviceName, "sendMessage", "", asyncBean.getQueue(), "", "");
    }

    /**
     * The route looked up for the service fills the %s in the path. If no route is found, the path
     * is posted with the literal %s still in it, as getRealUriByService returns it unchanged.
     */
    @Override
    public void sendPackingTaskByRest(EbuilderPackingContext packingContext) {
        commonRestService.postForObject(getRealUriByService("/sapi/%s/task/packing/receive", packingContext.getServiceName()),
            MediaType.APPLICATION_JSON, Void.class, packingContext);
    }

    @Override
    public void sendPackingTaskByRpc(EbuilderPackingContext packingContext) {
    }

    @Override
    public void sendPackingResultByRest(EbuilderPackingStatus packingStatus) {
        // Fixed path with no route substitution, so every result goes to the same endpoint.
        commonRestService.postForObject("/sapi/packing/result/receive", MediaType.APPLICATION_JSON, Void.class, packingStatus);
    }

    @Override
    public void sendPackingResultByRpc(EbuilderPackingStatus packingStatus) {
    }

    /**
     * One AsyncBean is reused, and its queue is overwritten before each send. A null or empty
     * callList sends nothing. An exception on one entry stops the forEach, so later callbacks are
     * not sent.
     */
    @Override
    public void sendCallbackMsg(PackingBaseInfo packingBaseInfo, List<CallbackInterfaceDTO> callList) {
        AsyncBean<PackingBaseInfo> asyncBean = new AsyncBean<>();
        asyncBean.setMessage(packingBaseInfo);
        if (CollectionUtils.isNotEmpty(callList)) {
            callList.forEach(obj -> {
                StringBuilder queueName = new StringBuilder();
                queueName.append(obj.getQueue());
                // Example: queue "cbQueue", isIndependent "1", group key "3" sends to "cbQueue3";
                // any other flag value sends to "cbQueue".
                if ("1".equalsIgnoreCase(obj.getIsIndependent())) {
                    queueName.append(packingBaseInfo.getPublishkitGroupKey());
                }
                asyncBean.setQueue(queueName.toString());
                asyncClient.send(asyncBean);
                // 记录异常日志表的队列发送时间
                exceptionLoggingTemplate.insertExceptionMessage(packingBaseInfo.getTaskId(), "sendCallbackMsg", "sendMessage", "", asyncBean.getQueue(), "", "");
                logger.error("TaskID:{},sendCallbackMsg,queueName:{}", packingBaseInfo.getTaskId(), queueName);
            });
        }
    }

    @Override
    public String getRealUriByService(String uri, String serviceName) {
        // Blank input comes back unchanged, so callers always get a usable string and never a null
        // caused by a lookup.
        if (StringUtils.isBlank(uri) || StringUtils.isBlank(serviceName)) {
            return uri;
        }
        // 根据服务名称查询对应的路由
        String route = queryDatasMapper.getRouteByService(serviceName);
        if (StringUtils.isBlank(route)) {
            logger.error("ds_mark_service_relation未配置【{}】服务的路由", serviceName);
            return uri;
        }
        // Example: "/sapi/%s/task/packing/receive" with route "form" becomes
        // "/sapi/form/task/packing/receive"; a uri with no %s comes back unchanged because
        // String.format ignores extra arguments.
        return String.format(uri, route);
    }

    /**
     * Always uses the resolved service name, with no applicationName substitution. The publish-kit
     * check runs on the raw service name, and a false check gives the suffix "0".
     */
    @Override
    public void sendPackingFinalResult(PackingFinalResultContext finalResultContext) {
        AsyncBean<PackingFinalResultContext> asyncBean = new AsyncBean<>();
        asyncBean.setMessage(finalResultContext);
        StringBuilder queueName = new StringBuilder();
        queueName.append("Public").append("-");

        String groupServiceName = generalUtil.getRealServiceName(finalResultContext.getServiceName(), finalResultContext.getPublishkitGroupKey());
        String publishKitGroupKey = PackingUtil.judgePublishKitServer(finalResultContext.getServiceName()) ? finalResultContext.getPublishkitGroupKey() : "0";
        queueName.append(groupServiceName).append("-")
            .append("packingFinalResultQueue").append(publishKitGroupKey);
        asyncBean.setQueue(queueName.toString());
        logger.info("PackingDynamicQueueService ==> sendPackingFinalResult, queue:{}, message: {}", asyncBean.getQueue(), JSON.toJSONString(finalResultContext));
        try {
            // The log row is written before the status check, so a rejected send is still
            // recorded. The EbPackingException thrown for a false status is caught by the same
            // catch below, logged a second time and rethrown as a new MQ_SEND_EXCEPTION.
            AsyncSendResultBean sendResult = asyncClient.send(asyncBean);
            // 记录异常日志表的队列发送时间
            exceptionLoggingTemplate.insertExceptionMessage(String.valueOf(finalResultContext.getTaskId()), finalResultContext.getServiceName(), "sendMessage", "", asyncBean.getQueue(), "", "");
            if (!sendResult.isStatus()) {
                logger.warn("MQ发送失败，请检查是否消息体超出MQ限制");
                throw new EbPackingException(EbPackingErrorEnum.MQ_SEND_EXCEPTION);
            }
        } catch (Exception e) {
            logger.error("发送mq异常：{}", e.getMessage(), e);
            throw new EbPackingException(EbPackingErrorEnum.MQ_SEND_EXCEPTION);
        }
    }

    /**
     * The JSON message holds only serviceName, employeeId and tenantKey. The passed group key is
     * appended with no publish-kit check, and no log-table row is written.
     */
    @Override
    public void sendFileHealthMonitor(Long taskId, String service, String publishkitGroupKey, Long employeeId, String tenantKey) {
        AsyncBean<String> asyncBean = new AsyncBean<>();
        Map<String, Object> map = new HashMap<>(3);
        map.put("serviceName", service);
        map.put("employeeId", employeeId);
        map.put("tenantKey", tenantKey);
        asyncBean.setMessage(JSON.toJSONString(map));
        StringBuilder queueName = new StringBuilder();
        queueName.append("Public").append("-");
        String groupServiceName = generalUtil.getRealServiceName(service);
        queueName.append(groupServiceName)
                .append("-")
                .append("packing-file-monitor")
                .append(publishkitGroupKey);
        asyncBean.setQueue(queueName.toString());
        logger.info("PackingDynamicQueueService ==> sendFileHealthMonitor, queue:{}, message: {}", asyncBean.getQueue(), JSON.toJSONString(asyncBean.getMessage()));

        // A send exception passes up unwrapped; only a returned false status becomes
        // MQ_SEND_EXCEPTION, logged with a fresh Exception to capture the stack.
        AsyncSendResultBean sendResult = asyncClient.send(asyncBean);
        if (!sendResult.isStatus()) {
            logger.error("MQ发送失败，请检查是否消息体超出MQ限制", new Exception());
            throw new EbPackingException(EbPackingErrorEnum.MQ_SEND_EXCEPTION);
        }
    }


    @Override
    public <T extends EbPackingBaseContext> T sendPackingTriggerTaskByRest(String subTag, Set<String> triggerServiceSet, T context) {
        // A null or empty set returns the same context object untouched, with no cache writes and
        // no calls.
        if (CollectionUtils.isEmpty(triggerServiceSet)) {
            return context;
        }
        // The StopWatch needs every start matched by a stop before the next start. Every path into
        // the catch below leaves a task running, so its stop keeps the pairing valid for the next
        // attempt.
        StopWatch stopWatch = new StopWatch("TaskId:" + context.getTaskId() + ",sendInstallerTriggerTaskByRest-->triggerPhase:" + subTag + ",耗时统计:");
        // Collects errors across all target services; a later putAll or put overwrites MESSAGE, so
        // only the last error survives to the final throw.
        Map<String, String> responseMap = new HashMap<>();
        for (String triggerService : triggerServiceSet) {
            // Services are visited in the set's iteration order, and each call rewrites the
            // context. Example: service "A", set {B, C} calls B with source A, then C with source
            // B.
            String nowServiceName = context.getServiceName();
            context.setServiceName(triggerService);
            context.setSourceServiceName(nowServiceName);
            boolean invokeSuccess = false;
            // 调用次数
            int tryCount = 1;
            stopWatch.start("复制上下文对象");
            // Only the eight fields copied by buildeEbPackingBaseContext go in the REST body; the
            // full context travels through the cache entry below.
            EbPackingBaseContext baseContext = buildeEbPackingBaseContext(context);
            stopWatch.stop();
            stopWatch.start("存储上下文,triggerService:" + triggerService);
            // Example key: flag "Import", tenant "t1", task 7, export 9, target "B" gives
            // "Import:t1:7:9:B". The expiry comes from the FIVE_MIN constant, and the entry is
            // cleared after the retry loop.
            String redisKey = context.getSubClassFlag() + ":" + context.getTenantKey() +
                ":" + context.getTaskId() + ":" + context.getExportId() + ":" + context.getServiceName();
            EiBaseCacheUtils.cacheValue("ebuilder-packing", redisKey, context, GeneralUtil.getConstantValue(ConstantEnum.FIVE_MIN.getName()));
            stopWatch.stop();
            // tryCount starts at 1 and is raised at the top of each attempt, so logs print
            // tryCount - 1 as the attempt number. With TRY_COUNT_MAX 3, attempts run with tryCount
            // 2, 3 and 4, and at most three are made.
            while (tryCount <= GeneralUtil.getConstantValue(ConstantEnum.TRY_COUNT_MAX.getName()) && !invokeSuccess) {
                try {
                    tryCount++;
                    logger.info("sendInstallerTriggerTaskByRest, taskId:{}, 迁入阶段{}, 第【{}】次触发调用start", context.getTaskId(), context.getSubClassFlag(), tryCount - 1);
                    logger.info("sendInstallerTriggerTaskByRest, taskId:{} wuwen:{} detail:{}", context.getTaskId(), baseContext.getSubClassFlag(), JSON.toJSONString(baseContext));
                    stopWatch.start("发送commonRestService.postForObject请求,当前次数:" + tryCount);
                    // Any exception here, including from a null result, counts as a failed attempt
                    // and leads to a retry.
                    WeaResult<String> result =
                        (WeaResult<String>)commonRestService.postForObject(
                            getRealUriByService("/sapi/%s/task/packing/triggerTask", triggerService),
                            MediaType.APPLICATION_JSON, WeaResult.class, baseContext);
                    logger.error("接收commonRestService.postForObject请求，triggerService:{},result:{}", triggerService, JSON.toJSONString(result));
                    String ebPackingBaseContextStr = Util.null2String(result.getData());
                    EbPackingBaseContext ebPackingBaseContext = JSON.parseObject(ebPackingBaseContextStr, EbPackingBaseContext.class);
                    logger
                        .info("sendInstallerTriggerTaskByRest, taskId:{}, 迁入阶段{}, 第【{}】次触发调用end", context.getTaskId(), context.getSubClassFlag(), tryCount - 1);
                    stopWatch.stop();
                    stopWatch.start("getSubClassFlag");
                    // A reply that parses to a context with a subClassFlag is needed before the
                    // ":After:" cache entry is read. Otherwise the attempt is only logged, yet it
                    // still ends the loop.
                    if (Objects.nonNull(ebPackingBaseContext) && Objects.nonNull(ebPackingBaseContext.getSubClassFlag())) {
                        String afterKey = context.getSubClassFlag() + ":After:" + context.getTenantKey() +
                            ":" + context.getTaskId() + ":" + context.getExportId() + ":" + context.getServiceName();
                        // The value is read and then removed, so a later trigger for the same key
                        // cannot pick up this stale context.
                        Object cacheValue = EiBaseCacheUtils.getCacheValue("ebuilder-packing", afterKey);
                        EiBaseCacheUtils.clearCacheValue("ebuilder-packing", afterKey);
                        logger.info("TaskId:{},sendInstallerTriggerTaskByRest-->contextStr:{}", baseContext.getTaskId(),
                            Boolean.valueOf(Objects.nonNull(cacheValue)));
                        if (Objects.nonNull(cacheValue)) {
                            // From here on the cached object replaces the caller's context, and
                            // the next service's source name is taken from this replacement.
                            context = (T)cacheValue;
                            logger.info("sendInstallerTriggerTaskByRest, taskId:{}, 迁入阶段{}, 第【{}】次触发调用结果成功获取",
                                context.getTaskId(), context.getSubClassFlag(), tryCount - 1);
                            if (MapUtils.isNotEmpty(context.getResponseMap())) {
                                Map<String, String> msgMap = context.getResponseMap();
                                logger.info("TaskId:{},sendInstallerTriggerTaskByRest-->responseMap:{}", baseContext.getTaskId(), responseMap);
                                String code = msgMap.get("CODE");
                                String msg = msgMap.get("MESSAGE");
                                // Only a CODE equal to 500 as a string, together with a non-blank
                                // MESSAGE, is kept as an error; other response codes are ignored.
                                if (StringUtils.isNotBlank(code) && StringUtils.isNotBlank(msg) &&
                                    StringUtils.equalsIgnoreCase(code, Util.null2String(Integer.valueOf(500)))) {
                                    logger.error("TaskId:{},sendInstallerTriggerTaskByRest-->triggerService is :{},msgMap is :{}", context.getTaskId(),
                                        triggerService, msgMap);
                                    responseMap.putAll(msgMap);
                                }
                            }
                        } else {
                            logger.error("sendInstallerTriggerTaskByRest, taskId:{}, 迁入阶段{}, 第【{}】次触发调用结果获取失败", context.getTaskId(), subTag,
                                tryCount - 1, new Exception());
                        }
                    } else {
                        logger.error("sendInstallerTriggerTaskByRest, taskId:{}, 迁入阶段{}, 第【{}】次请求结果异常, 结果:{}", context.getTaskId(), subTag,
                            tryCount - 1, JSON.toJSONString(ebPackingBaseContext), new Exception());
                    }
                    stopWatch.stop();
                    // Reaching this point stops retrying, even when no replacement context was
                    // found; only thrown exceptions cause another attempt.
                    invokeSuccess = true;
                } catch (Exception e) {
                    stopWatch.stop();
                    // Only the final failed attempt stores its message; earlier failures are
                    // logged and retried.
                    if (tryCount > GeneralUtil.getConstantValue(ConstantEnum.TRY_COUNT_MAX.getName())) {
                        responseMap.put("MESSAGE", e.getMessage());
                    }
                    logger.error("sendInstallerTriggerTaskByRest, taskId:{}, 迁入阶段{}, 第【{}】次请求失败, 错误信息：{}", context.getTaskId(),
                        subTag, tryCount - 1, e.getMessage(), e);
                }
            }
            // Runs once per service after the loop, whether the calls succeeded or not.
            EiBaseCacheUtils.clearCacheValue("ebuilder-packing", redisKey);
        }

        // Every service is tried before any error is raised, so one failing target does not stop
        // the others. On this path the StopWatch summary is not logged.
        if (MapUtils.isNotEmpty(responseMap) && StringUtils.isNotBlank(responseMap.get("MESSAGE"))) {
            throw new RuntimeException(responseMap.get("MESSAGE"));
        }
        logger.info(stopWatch.prettyPrint());
        return context;
    }

    /**
     * Copies only these eight fields; responseMap and any subclass fields stay out of the REST
     * payload.
     */
    private <T extends EbPackingBaseContext> EbPackingBaseContext buildeEbPackingBaseContext(T context) {
        EbPackingBaseContext ebPackingBaseContext = new EbPackingBaseContext();
        ebPackingBaseContext.setTaskId(context.getTaskId());
        ebPackingBaseContext.setServiceName(context.getServiceName());
        ebPackingBaseContext.setSourceServiceName(context.getSourceServiceName());
        ebPackingBaseContext.setIetype(context.getIetype());
        ebPackingBaseContext.setExportId(context.getExportId());
        ebPackingBaseContext.setSegmentType(context.getSegmentType());
        ebPackingBaseContext.setSubClassFlag(context.getSubClassFlag());
        ebPackingBaseContext.setTenantKey(context.getTenantKey());
        return ebPackingBaseContext;
    }


}

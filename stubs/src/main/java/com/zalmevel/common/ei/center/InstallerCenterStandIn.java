// Stand-in for the export-import centre server, which is not in this repository: it takes the results that the
// services' import tasks send to its queues and keeps the last one of each task, as the centre's task status; a
// service's failed result has the centre send that service its rollback task (the service's InstallerRollBackQueue);
// a successful one's id map (package row id -> id here, by table) is kept in ei_id_mapping for later update imports.
// Once every service of the task (the list cached for the task when its package was unpacked, else the service itself)
// has imported, each service gets its post-import step with the id maps of all of them: on the service's
// PostProcessQueue of the kind its result came by (Public-... from the installer's public listener, the
// <service>-<db type>-PostProcessQueue from the older one); the callback a service sends once its step has run is
// kept as that step's end.
package com.zalmevel.common.ei.center;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.consumer.anno.method.AsyncListener;
import com.zalmevel.common.async.consumer.bean.listener.AsyncListenerResultBean;
import com.zalmevel.common.async.producer.client.AsyncClient;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.common.rollback.InstallerRollBackContext;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.handle.enums.EbInstallerHandleServiceEnum;
import com.zalmevel.ebuilder.common.installer.service.InstallerDynamicQueueService;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Component
public class InstallerCenterStandIn {

    private final Map<String, Object> results = new ConcurrentHashMap<>();

    private final InstallerDynamicQueueService queueService;

    private final JdbcTemplate jdbc;

    /** The successful results of each task's services (task:target -> service -> result), until the post-import step. */
    private final Map<String, Map<String, EbuilderInstallerStatus>> imported = new ConcurrentHashMap<>();

    @Lazy
    @javax.annotation.Resource
    private AsyncClient asyncClient;

    @Lazy
    @javax.annotation.Resource
    private BaseCache baseCache;

    @Lazy
    @javax.annotation.Resource
    private GeneralUtil generalUtil;

    @Value("${weaver.ebuilder.installer.db-type}")
    private String dbType;

    public InstallerCenterStandIn(@Lazy InstallerDynamicQueueService queueService, JdbcTemplate jdbc) {
        this.queueService = queueService;
        this.jdbc = jdbc;
    }

    @AsyncListener(queues = {"Public-EbuilderInstallerCenterServiceQueue0", "EbuilderInstallerCenterServiceQueue",
            "Public-EbuilderInstallerCenterServiceLazyQueue${weaver.publishkit.group:0}"})
    public AsyncListenerResultBean receive(AsyncBean<Object> asyncBean) {
        Object status = asyncBean.getMessage();
        Object taskId = status == null ? null : new org.springframework.beans.BeanWrapperImpl(status).getPropertyValue("taskId");
        if (status instanceof EbuilderInstallerStatus) {
            EbuilderInstallerStatus done = (EbuilderInstallerStatus) status;
            String target = StringUtils.defaultIfBlank(done.getNewExportId(), done.getNewAppId());
            if ("fail".equals(done.getStatus())) {
                InstallerRollBackContext rollBack = new InstallerRollBackContext();
                rollBack.setTaskId(Long.valueOf(done.getTaskId()));
                rollBack.setNewExportId(target);
                rollBack.setServiceName(done.getServiceName());
                rollBack.setTenantKey(done.getTenantKey());
                rollBack.setEmployeeId(StringUtils.isNumeric(done.getEmployeeId()) ? Long.valueOf(done.getEmployeeId()) : null);
                rollBack.setPublishkitGroupKey(done.getPublishkitGroupKey());
                queueService.sendRollBackTask(rollBack);
            } else if ("success".equals(done.getStatus()) && StringUtils.isNotBlank(done.getIdMap())) {
                Map<String, Map<Object, Object>> idMap = JSON.parseObject(done.getIdMap(), new TypeReference<Map<String, Map<Object, Object>>>() {});
                idMap.forEach((table, ids) -> ids.forEach((sourceId, importId) -> jdbc.update("REPLACE INTO ei_id_mapping (tenant_key,"
                        + " ie_type, service_name, import_target_id, table_name, source_id, import_id, task_id) VALUES (?,?,?,?,?,?,?,?)",
                        done.getTenantKey(), StringUtils.defaultString(done.getIetype()), done.getServiceName(), target, table,
                        String.valueOf(sourceId), String.valueOf(importId), done.getTaskId())));
            }
            if ("success".equals(done.getStatus())) {
                postProcess(done, target, !"EbuilderInstallerCenterServiceQueue".equals(asyncBean.getQueue()));
            }
        }
        // the task's status is kept once the centre has done its part (an update import reads the id map just kept)
        if (taskId != null) {
            results.put(String.valueOf(taskId), status);
        }
        AsyncListenerResultBean result = new AsyncListenerResultBean();
        result.setStatus(true);
        return result;
    }

    private void postProcess(EbuilderInstallerStatus done, String target, boolean publicQueue) {
        String key = done.getTaskId() + ":" + target;
        Map<String, EbuilderInstallerStatus> services = imported.computeIfAbsent(key, k -> new ConcurrentHashMap<>());
        services.put(done.getServiceName(), done);
        String cached = String.valueOf(baseCache.get("ebuilder-installer", "serviceList:" + key));
        List<String> all = StringUtils.isBlank(cached) || "null".equals(cached) ? List.of(done.getServiceName())
                : Arrays.asList(StringUtils.split(cached, ","));
        if (!services.keySet().containsAll(all) || imported.remove(key) == null) {
            return;
        }
        Map<String, Map<String, Map<Object, Object>>> serverIdMap = new HashMap<>();
        services.forEach((service, status) -> serverIdMap.put(service, StringUtils.isBlank(status.getIdMap()) ? new HashMap<>()
                : JSON.parseObject(status.getIdMap(), new TypeReference<Map<String, Map<Object, Object>>>() {})));
        for (String service : all) {
            PostProcessContext context = new PostProcessContext();
            context.setTaskId(Long.valueOf(done.getTaskId()));
            context.setApplicationName(service);
            context.setServerName(service);
            context.setIetype(done.getIetype());
            context.setImportType(done.getImportType());
            context.setTenantKey(done.getTenantKey());
            context.setEmployeeId(StringUtils.isNumeric(done.getEmployeeId()) ? Long.valueOf(done.getEmployeeId()) : null);
            context.setPublishkitGroupKey(StringUtils.defaultIfBlank(done.getPublishkitGroupKey(), "0"));
            context.setNewAppId(StringUtils.isNumeric(done.getNewAppId()) ? Long.valueOf(done.getNewAppId()) : null);
            context.setOldAppId(StringUtils.isNumeric(done.getOldAppId()) ? Long.valueOf(done.getOldAppId()) : null);
            context.setNewExportId(target);
            context.setOldExportId(done.getOldExportId());
            context.setServerIdMap(serverIdMap);
            context.setFormIdMap(serverIdMap.get(EbInstallerHandleServiceEnum.FORM_HANDLE_SERVICE.getApplicationName()));
            context.setPageIdMap(serverIdMap.get(EbInstallerHandleServiceEnum.APP_HANDLE_SERVICE.getApplicationName()));
            context.setReportIdMap(serverIdMap.get(EbInstallerHandleServiceEnum.EDC_HANDLE_SERVICE.getApplicationName()));
            context.setEsbIdMap(serverIdMap.get(EbInstallerHandleServiceEnum.ESB_HANDLE_SERVICE.getApplicationName()));
            if (publicQueue) {
                queueService.sendPostProcess(context);
            } else {
                AsyncBean<PostProcessContext> bean = new AsyncBean<>();
                bean.setQueue(generalUtil.getRealServiceName(service) + "-" + dbType + "-PostProcessQueue");
                bean.setTenantKey(done.getTenantKey());
                bean.setEmployeeId(done.getEmployeeId());
                bean.setMessage(context);
                asyncClient.send(bean);
            }
        }
    }

    @AsyncListener(queues = "postCallbackInterfaceQueue${weaver.publishkit.group:0}")
    public AsyncListenerResultBean receivePostCallback(AsyncBean<PostProcessContext> asyncBean) {
        PostProcessContext context = asyncBean.getMessage();
        results.put(context.getTaskId() + ":" + context.getApplicationName(), context);
        AsyncListenerResultBean result = new AsyncListenerResultBean();
        result.setStatus(true);
        return result;
    }

    /** The last result a task sent, or null. */
    public Object result(Object taskId) {
        return results.get(String.valueOf(taskId));
    }

    /** The post-import step of a task's service once it has run (its callback), or null. */
    public Object postProcessed(Object taskId, String service) {
        return results.get(taskId + ":" + service);
    }
}

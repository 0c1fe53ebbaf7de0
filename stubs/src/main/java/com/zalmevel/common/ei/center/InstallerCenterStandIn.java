// Stand-in for the export-import centre server, which is not in this repository: it takes the results that the
// services' import tasks send to its queues and keeps the last one of each task, as the centre's task status; a
// service's failed result has the centre send that service its rollback task (the service's InstallerRollBackQueue);
// a successful one's id map (package row id -> id here, by table) is kept in ei_id_mapping for later update imports.
package com.zalmevel.common.ei.center;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.consumer.anno.method.AsyncListener;
import com.zalmevel.common.async.consumer.bean.listener.AsyncListenerResultBean;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.common.rollback.InstallerRollBackContext;
import com.zalmevel.ebuilder.common.installer.service.InstallerDynamicQueueService;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Component
public class InstallerCenterStandIn {

    private final Map<String, Object> results = new ConcurrentHashMap<>();

    private final InstallerDynamicQueueService queueService;

    private final JdbcTemplate jdbc;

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
                        done.getTenantKey(), done.getIetype(), done.getServiceName(), target, table, String.valueOf(sourceId),
                        String.valueOf(importId), done.getTaskId())));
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

    /** The last result a task sent, or null. */
    public Object result(Object taskId) {
        return results.get(String.valueOf(taskId));
    }
}

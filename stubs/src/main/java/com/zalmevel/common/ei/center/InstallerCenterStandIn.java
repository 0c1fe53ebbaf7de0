// Stand-in for the export-import centre server, which is not in this repository: it takes the results that the
// services' import tasks send to its queues and keeps the last one of each task, as the centre's task status.
package com.zalmevel.common.ei.center;

import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.consumer.anno.method.AsyncListener;
import com.zalmevel.common.async.consumer.bean.listener.AsyncListenerResultBean;
import org.springframework.stereotype.Component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Component
public class InstallerCenterStandIn {

    private final Map<String, Object> results = new ConcurrentHashMap<>();

    @AsyncListener(queues = {"Public-EbuilderInstallerCenterServiceQueue0", "EbuilderInstallerCenterServiceQueue",
            "Public-EbuilderInstallerCenterServiceLazyQueue${weaver.publishkit.group:0}"})
    public AsyncListenerResultBean receive(AsyncBean<Object> asyncBean) {
        Object status = asyncBean.getMessage();
        Object taskId = status == null ? null : new org.springframework.beans.BeanWrapperImpl(status).getPropertyValue("taskId");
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

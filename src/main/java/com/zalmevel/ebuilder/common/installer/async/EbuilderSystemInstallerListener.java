/*
 * Consumes system-installer messages from a queue named by the application and a publish-kit group
 * number. It passes each message straight to SystemInstallerSdkService, with no duplicate check,
 * and returns a successful status.
 */
package com.zalmevel.ebuilder.common.installer.async;

import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.consumer.anno.method.AsyncListener;
import com.zalmevel.common.async.consumer.bean.listener.AsyncListenerResultBean;
import com.zalmevel.ebuilder.common.installer.handle.context.SystemInstallerContext;
import com.zalmevel.ebuilder.common.installer.service.SystemInstallerSdkService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Deprecated
public class EbuilderSystemInstallerListener {

    @Autowired
    private SystemInstallerSdkService systemInstallerSdkService;

    /**
     * The group defaults to 0, so app "crm" with no group set listens on
     * "system_installer-crm-queue0".
     */
    @AsyncListener(queues = "system_installer-${spring.application.name}-queue${weaver.publishkit.group:0}")
    public  AsyncListenerResultBean systemPacking(AsyncBean<SystemInstallerContext> asyncBean) {
        // 获取数据
        SystemInstallerContext message = asyncBean.getMessage();
        // If this call throws, no result bean is built or returned.
        systemInstallerSdkService.handleSystemInstaller(message);
        // 创建返回对象
        AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();
        asyncListenerResultBean.setStatus(true);
        return asyncListenerResultBean;

    }
}

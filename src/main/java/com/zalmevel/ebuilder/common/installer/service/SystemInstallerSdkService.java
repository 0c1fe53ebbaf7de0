package com.zalmevel.ebuilder.common.installer.service;

import com.zalmevel.ebuilder.common.installer.handle.context.SystemInstallerContext;

/**
 * 系统安装器sdk服务
 *
 */
@Deprecated
public interface SystemInstallerSdkService {
    /**
     * 处理系统安装器
     * @param systemInstallerContext 系统安装上下文
     */
    void handleSystemInstaller(SystemInstallerContext systemInstallerContext);
}

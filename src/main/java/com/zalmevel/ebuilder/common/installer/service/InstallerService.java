package com.zalmevel.ebuilder.common.installer.service;

import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderUndoContext;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;

/**
 * 安装服务
 *
 */
@Deprecated
public interface InstallerService {

    /**
     * 导入数据
     * @param installerContext 安装上下文
     */
    void importDatas(EbuilderInstallerContext installerContext);

    /**
     * 撤销数据
     * @param undoContext 撤销上下文
     */
    void undoDatas(EbuilderUndoContext undoContext);

    /**
     * 处理后置处理
     * @param postProcessContext 后置处理上下文
     */
    void handlePostProcess(PostProcessContext postProcessContext);
}

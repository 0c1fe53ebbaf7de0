/*
 * Declares two hooks in the EB install flow: one takes the pre-installation context and the other
 * runs at the final post-processing stage.
 */
package com.zalmevel.ebuilder.form.view.codeblock.service;

import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreMainInstallerServiceContext;

public interface EbCommonEbuilderFormCodeInstallerService {

    /**
     * 安装EB预处理
     */
    void preHandleInstallCode(EbPreMainInstallerServiceContext context);

    /**
     * 安装eb最终处理
     */
    void postFinalHandleInstallCode(PostProcessContext context);
}

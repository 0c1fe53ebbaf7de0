/*
 * Declares the installer's public operations on import contexts, from importing data to
 * post-processing and the final result callback, plus one operation over many contexts.
 */
package com.zalmevel.ebuilder.common.installer.service;

import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.InstallerFinalResultContext;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import java.util.List;
import java.util.Map;

public interface InstallerPublicService {
    void importData(EbuilderInstallerContext installerContext);

    void handlePostProcess(PostProcessContext postProcessContext);

    void installerFinalResultCallback(InstallerFinalResultContext finalResultContext);

    /**
     * Takes every context at once and returns, keyed by string, maps from object to object.
     */
    Map<String,Map<Object,Object>> specialUpdateHandling(List<EbuilderInstallerContext> installerContextList);
}

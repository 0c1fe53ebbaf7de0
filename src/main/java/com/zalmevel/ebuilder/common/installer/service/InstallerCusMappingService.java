/*
 * Declares one step that builds custom mapping data from the import context, the record lists per
 * key and the export configurations.
 */
package com.zalmevel.ebuilder.common.installer.service;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import java.util.List;
import java.util.Map;

public interface InstallerCusMappingService {
    void buildCustomMappingData(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList);
}

package com.zalmevel.ebuilder.common.installer.service.impl;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.service.InstallerOrgMappingHandleService;
import org.springframework.stereotype.Service;

import java.util.List;
import java.util.Map;

/**
 * Organisation mapping of an import (users, departments, roles of the package to those of the target). This program
 * has one organisation directory for every app, so the package's organisation ids stand as they are and no role
 * membership is rebuilt.
 */
@Service
public class InstallerOrgMappingHandleServiceImpl implements InstallerOrgMappingHandleService {

    /**
     * The data map and the configs are left as they are: records keep the organisation ids of the
     * package.
     */
    @Override
    public void buildAuthData(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap,
                              List<ExportConfig> configList) {
        // the ids of the package are the ids of this directory
    }

    /**
     * Nothing is read from the role id map and no relation is written.
     */
    @Override
    public void buildRoleEmpRelation(Long taskId, Map<Object, Object> authRoleIdMap) {
        // roles keep their members
    }
}

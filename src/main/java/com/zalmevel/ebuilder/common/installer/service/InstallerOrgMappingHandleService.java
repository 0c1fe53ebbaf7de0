package com.zalmevel.ebuilder.common.installer.service;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;

import java.util.List;
import java.util.Map;

/**
 * Organization data of an import (roles, members, departments the records refer to), mapped to the target's.
 */
public interface InstallerOrgMappingHandleService {

    /** Resolves the organization references of the data to the target's ids. */
    void buildAuthData(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap,
                       List<ExportConfig> configList);

    /** Binds the members to the imported roles (old role id -> new role id). */
    void buildRoleEmpRelation(Long taskId, Map<Object, Object> authRoleIdMap);
}

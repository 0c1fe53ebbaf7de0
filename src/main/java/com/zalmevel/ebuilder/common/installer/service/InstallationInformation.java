/*
 * Declares two installation lookups for an app id: all records, or only those of one tenant key.
 */
package com.zalmevel.ebuilder.common.installer.service;

import com.zalmevel.common.base.entity.result.WeaResult;
import java.util.List;
import java.util.Map;

public interface InstallationInformation {
    WeaResult<List<Map<String,Object>>> getInstallationTenanKey(Long appid);

    WeaResult<List<Map<String, Object>>> getTenantKeyIsInstallation(Long appid, String tenantKey);
}

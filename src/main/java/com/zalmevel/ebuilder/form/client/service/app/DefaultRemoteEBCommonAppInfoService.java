/*
 * Placeholder common app info lookup that returns null for any input.
 */
package com.zalmevel.ebuilder.form.client.service.app;

import java.util.List;

public class DefaultRemoteEBCommonAppInfoService implements RemoteEBCommonAppInfoService{
    @Override
    public List<EBAppInfo> getEBAppInfoByBusinessId(List<Long> businessIds, String tenantKey) {
        return null;
    }
}

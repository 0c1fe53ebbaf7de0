package com.zalmevel.ebuilder.form.client.service.app;

import java.util.List;

/**
 * Application info lookup by application id, scoped by tenant key.
 */
public interface RemoteEBCommonAppInfoService {

    /**
     * 根据应用id获取应用信息
     *
     * @param appIds    应用id集合
     * @param tenantKey 租户key
     * @return List<EbAppInfo>
     */
    List<EBAppInfo> getEBAppInfoByBusinessId(List<Long> appIds, String tenantKey);
}

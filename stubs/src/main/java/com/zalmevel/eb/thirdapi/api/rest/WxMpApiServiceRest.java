// Stand-in for the third-party API server's WeChat service (not in this repository); members as the parts use them.
package com.zalmevel.eb.thirdapi.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;

/** WeChat official-account API service. */
public interface WxMpApiServiceRest {
    WeaResult<String> getMpQrCode(String tenantKey, long agentId, Integer qrType, String sceneStr, Integer expireSeconds);
}

// Stand-in for the third-party (WeChat) servers (not in this repository); members as the parts use them.
package com.zalmevel.eb.thirdapi.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.eb.thirdcfg.api.dto.AgentDto;
import com.zalmevel.eb.thirdcfg.api.rest.ThirdCfgServiceRest;
import org.springframework.stereotype.Service;

/**
 * No WeChat connection and no third-party configuration are part of this program: no agent is
 * configured, and a QR code request is refused.
 */
@Service
public class ThirdPartyStandIn implements WxMpApiServiceRest, ThirdCfgServiceRest {

    @Override
    public WeaResult<String> getMpQrCode(String tenantKey, long agentId, Integer qrType, String sceneStr, Integer expireSeconds) {
        return WeaResult.fail("WeChat service is not available in this deployment", true);
    }

    @Override
    public WeaResult<AgentDto> getAgentByCorpKeyAndAgentType(String tenantKey, long corpId, int agentType) {
        return WeaResult.fail("no third-party agent is configured", true);
    }

    /** No WeChat official-account corporation is configured for any tenant here. */
    @Override
    public WeaResult<Boolean> hasDefaultMpCorp(String tenantKey) {
        return WeaResult.success(Boolean.FALSE);
    }

    /** No tenant has set up sharing to outside users here. */
    @Override
    public WeaResult<Boolean> hasExternalShareSetting(String tenantKey) {
        return WeaResult.success(Boolean.FALSE);
    }
}

// Stand-in for the third-party config server's service (not in this repository); members as the parts use them.
package com.zalmevel.eb.thirdcfg.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.eb.thirdcfg.api.dto.AgentDto;

/** Third-party (WeChat etc.) configuration service. */
public interface ThirdCfgServiceRest {
    WeaResult<AgentDto> getAgentByCorpKeyAndAgentType(String tenantKey, long corpId, int agentType);

    /** Whether the tenant has a default WeChat official-account corporation (data: Boolean). */
    WeaResult<Boolean> hasDefaultMpCorp(String tenantKey);

    /** Whether the tenant has set up sharing to outside users (data: Boolean). */
    WeaResult<Boolean> hasExternalShareSetting(String tenantKey);
}

// Stand-in for WxCpApiServiceRest of the eb third-party API (WeChat Work) (not in this repository); members as the parts use them.
package com.zalmevel.eb.thirdapi.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import java.util.List;

public interface WxCpApiServiceRest {
    WeaResult<String> createAppChat(String tenantKey, Long agentKey, String name, String owner, List<String> users, String chatId);
}

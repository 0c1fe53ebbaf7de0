// Stand-in for the WeChat Work (third-party API) service (not in this repository): WeChat Work is another system, so
// group chats are only recorded in this program's memory; the answer is the chat id.
package com.zalmevel.eb.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.eb.thirdapi.api.rest.WxCpApiServiceRest;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Service
public class WxCpApiServiceRestImpl implements WxCpApiServiceRest {
    /** tenant:chat id -> members. */
    private final Map<String, List<String>> chats = new ConcurrentHashMap<>();

    @Override
    public WeaResult<String> createAppChat(String tenantKey, Long agentKey, String name, String owner, List<String> users, String chatId) {
        String id = chatId == null || chatId.isEmpty() ? String.valueOf(IdGenerator.generate()) : chatId;
        List<String> members = new ArrayList<>(users == null ? new ArrayList<>() : users);
        if (owner != null && !members.contains(owner)) {
            members.add(owner);
        }
        chats.put(tenantKey + ":" + id, members);
        return WeaResult.success(id);
    }
}

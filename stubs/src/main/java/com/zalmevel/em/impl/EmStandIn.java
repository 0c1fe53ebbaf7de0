// Stand-in for the EM messaging (IM) server (not in this repository): entity chat groups kept in this program's memory
// (/group/entity/checkEntityGroup, /group/createEntityGroup); other IM calls answer code 404. Message permissions: a
// signed-in user may message about an entity.
package com.zalmevel.em.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.em.msg.api.dto.MsgPermissionInfo;
import com.zalmevel.em.msg.api.entity.Request;
import com.zalmevel.em.msg.api.entity.Response;
import com.zalmevel.em.msg.api.rest.MsgPermissionRest;
import com.zalmevel.em.msg.api.rest.OaRest;
import com.zalmevel.teams.security.user.User;
import org.springframework.stereotype.Service;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Service
public class EmStandIn implements OaRest, MsgPermissionRest {
    /** tenant:module:entity -> group id. */
    private final Map<String, String> entityGroups = new ConcurrentHashMap<>();

    @Override
    public Response executeIm(Request request) {
        Map<String, Object> params = request.getParamsMap() == null ? new HashMap<>() : request.getParamsMap();
        String key = request.getTenantKey() + ":" + params.get("module") + ":" + params.get("entityId");
        Map<String, Object> body = new HashMap<>();
        if ("/group/entity/checkEntityGroup".equals(request.getUrl())) {
            body.put("code", 200);
            body.put("data", entityGroups.get(key));
        } else if ("/group/createEntityGroup".equals(request.getUrl())) {
            String groupId = entityGroups.computeIfAbsent(key, k -> String.valueOf(IdGenerator.generate()));
            Map<String, Object> info = new HashMap<>();
            info.put("group_id", groupId);
            Map<String, Object> data = new HashMap<>();
            data.put("info", info);
            body.put("code", 200);
            body.put("data", data);
        } else {
            body.put("code", 404);
            body.put("msg", "IM call not available: " + request.getUrl());
        }
        return new Response(JSON.toJSONString(body));
    }

    @Override
    public WeaResult<MsgPermissionInfo> getMsgPermission(User operator, String entityId, String weappAuth) {
        MsgPermissionInfo info = new MsgPermissionInfo();
        info.setCanSend(operator != null && operator.getTenantKey() != null && entityId != null);
        return WeaResult.success(info);
    }
}

// Stand-in for the message-centre server's rule service (not in this repository); members as the parts use them.
package com.zalmevel.mc.api.rest;

import com.zalmevel.mc.api.entity.CreateRuleEntity;
import com.zalmevel.mc.api.entity.MessageEvent;
import com.zalmevel.mc.api.entity.MessageModule;
import com.zalmevel.mc.api.entity.UserEntity;
import org.springframework.stereotype.Service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Message rules kept in memory by business id; no messages are pushed from this program. */
@Service
public class RuleRestImpl implements RuleRest {

    private final Map<String, CreateRuleEntity> rules = new ConcurrentHashMap<>();

    @Override
    public void createRule(UserEntity user, MessageModule module, MessageEvent event, String businessId, String config) {
        CreateRuleEntity rule = new CreateRuleEntity();
        rule.setUser(user);
        rule.setModule(module);
        rule.setEvent(event);
        rule.setBusinessId(businessId);
        rule.setConfig(config);
        rules.put(businessId, rule);
    }
}

// Stand-in for the message-centre server's rule service (not in this repository); members as the parts use them.
package com.zalmevel.mc.api.rest;

import com.zalmevel.mc.api.entity.MessageEvent;
import com.zalmevel.mc.api.entity.MessageModule;
import com.zalmevel.mc.api.entity.UserEntity;

/** Message rules: which messages a business object sends. */
public interface RuleRest {
    void createRule(UserEntity user, MessageModule module, MessageEvent event, String businessId, String config);
}

/*
 * Looks up a user by id through the remote passport service. A failed remote call is logged and
 * turned into an empty SimpleUser, so callers get an object instead of an exception.
 */
package com.zalmevel.ebuilder.common.remote;

import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.api.remote.RemotePassportService;
import com.zalmevel.teams.api.user.SimpleUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 通行证服务
 */
@Component
public class EbPassportService {
    private static final Logger log = LoggerFactory.getLogger(EbPassportService.class);

    @RpcReference
    private RemotePassportService remotePassportService;

    public SimpleUser getAccountUser(Long userId) {
        SimpleUser simpleUser = null;
        try {
            simpleUser = this.remotePassportService.findById(userId);
        } catch (Exception e) {
            log.error("remotePassportService.findById error userId:{}", userId, e);
            // The fallback is a freshly constructed SimpleUser. A null returned by findById itself
            // is not replaced and reaches the caller.
            simpleUser = new SimpleUser();
        }
        return simpleUser;
    }
}

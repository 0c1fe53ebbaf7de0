/*
 * Performs a third-party single sign-on login by passing the request to the remote
 * RemotePassportService and returning its WeaResult unchanged. No validation or error handling is
 * added.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.api.remote.RemotePassportService;
import com.zalmevel.teams.passport.entity.ThirdSSOLoginRequest;
import com.zalmevel.teams.passport.entity.ThirdSSOLoginResponse;

import org.springframework.stereotype.Service;

@Service
public class RemotePassportRPCService {

    @RpcReference
    private RemotePassportService remotePassportService;

    public WeaResult<ThirdSSOLoginResponse> thirdSSOLogin(ThirdSSOLoginRequest thirdSSOLoginRequest){
        return remotePassportService.thirdSSOLogin(thirdSSOLoginRequest);
    }
}

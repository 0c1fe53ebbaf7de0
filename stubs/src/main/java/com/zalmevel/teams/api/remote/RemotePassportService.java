// Stand-in for the platform's passport (account) server: the account of a user id, from the user directory
// (account, mobile and e-mail of its employees; see UserDirectory).
package com.zalmevel.teams.api.remote;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.teams.api.user.SimpleUser;
import com.zalmevel.teams.passport.entity.ThirdSSOLoginRequest;
import com.zalmevel.teams.passport.entity.ThirdSSOLoginResponse;
import com.zalmevel.teams.security.context.UserDirectory;
import org.springframework.stereotype.Service;

@Service
public class RemotePassportService {

    private final UserDirectory directory;

    public RemotePassportService(UserDirectory directory) {
        this.directory = directory;
    }

    /**
     * Signs a user in for a third party: the answer carries the id of the new session (a random token here, no
     * sign-in server holds sessions for this program).
     */
    public WeaResult<ThirdSSOLoginResponse> thirdSSOLogin(ThirdSSOLoginRequest request) {
        ThirdSSOLoginResponse response = new ThirdSSOLoginResponse();
        response.setEteamsId(java.util.UUID.randomUUID().toString().replace("-", ""));
        return WeaResult.success(response);
    }

    public SimpleUser findById(Long userId) {
        return userId == null ? null : directory.findAccount(userId);
    }
}

// Stand-in for the platform's passport (account) server: the account of a user id, from the user directory
// (account, mobile and e-mail of its employees; see UserDirectory).
package com.zalmevel.teams.api.remote;

import com.zalmevel.teams.api.user.SimpleUser;
import com.zalmevel.teams.security.context.UserDirectory;
import org.springframework.stereotype.Service;

@Service
public class RemotePassportService {

    private final UserDirectory directory;

    public RemotePassportService(UserDirectory directory) {
        this.directory = directory;
    }

    public SimpleUser findById(Long userId) {
        return userId == null ? null : directory.findAccount(userId);
    }
}

// Stand-in for the platform's passport (account) server. There is no account store in this program: the account of
// a user id carries that id only.
package com.zalmevel.teams.api.remote;

import com.zalmevel.teams.api.user.SimpleUser;
import org.springframework.stereotype.Service;

@Service
public class RemotePassportService {

    public SimpleUser findById(Long userId) {
        if (userId == null) {
            return null;
        }
        SimpleUser user = new SimpleUser();
        user.setId(userId);
        return user;
    }
}

// Stand-in for the platform's authority server: the role scope ("detach") of a user. No roles here, so no scope
// is set up and every user's scope is everything: id -1 (all values); the SQL condition "in scope" always holds
// and "not in scope" never does.
package com.zalmevel.common.authority.service;

import com.zalmevel.common.authority.condition.detach.AuthDetachByRoleCondition;
import org.springframework.stereotype.Service;

import java.util.Collections;
import java.util.List;

@Service
public class AuthDetachManager {

    public List<Long> getDetachId4Browser(AuthDetachByRoleCondition condition) {
        return Collections.singletonList(-1L);
    }

    public String getDetachSqlWhere4Browser(AuthDetachByRoleCondition condition) {
        return condition == null || condition.isInOrNot() ? " 1=1 " : " 1=0 ";
    }
}

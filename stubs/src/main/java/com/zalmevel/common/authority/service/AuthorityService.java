// Stand-in for AuthorityService of the platform common library (common.authority) (not in this repository); members as the parts use them.
package com.zalmevel.common.authority.service;

import java.util.List;

public interface AuthorityService {
    List<Long> getRoleAllUser(List<Long> data, String tenantKey);
}

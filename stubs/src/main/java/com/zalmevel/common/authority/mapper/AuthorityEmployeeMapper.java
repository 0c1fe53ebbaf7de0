// Stand-in for AuthorityEmployeeMapper of the platform common library (common.authority) (not in this repository); members as the parts use them.
package com.zalmevel.common.authority.mapper;

import com.zalmevel.authority.api.entity.EmployeeManager;

public interface AuthorityEmployeeMapper {
    EmployeeManager selectByPrimaryKey(Long arg0, String arg1);
}

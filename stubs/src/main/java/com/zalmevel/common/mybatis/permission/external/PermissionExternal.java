// Stand-in for PermissionExternal of the platform common library (common.mybatis) (not in this repository); members as the parts use them.
package com.zalmevel.common.mybatis.permission.external;

import java.util.Map;

public class PermissionExternal {
    public boolean hasPermission(Map<String,Object> arg0) {
        return false;
    }
}

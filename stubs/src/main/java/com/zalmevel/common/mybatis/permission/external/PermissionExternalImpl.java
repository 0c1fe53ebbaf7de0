// Stand-in for PermissionExternalImpl of the platform common library (common.mybatis) (not in this repository); members as the parts use them.
package com.zalmevel.common.mybatis.permission.external;

import lombok.Data;

@Data
public class PermissionExternalImpl {
}

// Stand-in for PermissionShareServiceImpl of the platform common library (common.mybatis) (not in this repository); members as the parts use them.
package com.zalmevel.common.mybatis.permission.service.impl;

public class PermissionShareServiceImpl {
    public static final String targetTypeMap = "targetTypeMap";
}

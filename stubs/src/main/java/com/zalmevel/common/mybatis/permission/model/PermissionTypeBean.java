// Stand-in for PermissionTypeBean of the platform common library (common.mybatis) (not in this repository); members as the parts use them.
package com.zalmevel.common.mybatis.permission.model;

import lombok.Data;

@Data
public class PermissionTypeBean {
    private Long id;
    private String permissionId;
    private Integer permissionType;
    private String permissionTypeLabel;
}

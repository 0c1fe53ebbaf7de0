// Stand-in for PermissionTypeBean of the platform common library (common.mybatis) (not in this repository); members as the parts use them.
package com.zalmevel.common.mybatis.permission.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import com.zalmevel.common.base.entity.base.BaseEntity;

@Data
@EqualsAndHashCode(callSuper = true)
public class PermissionTypeBean extends BaseEntity {
    private String permissionId;
    private Integer permissionType;
    private String permissionTypeLabel;
}

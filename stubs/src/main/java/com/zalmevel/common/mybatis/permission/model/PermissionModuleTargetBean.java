// Stand-in for the platform's data-permission library (mybatis permission): a target type registered for a permission.
package com.zalmevel.common.mybatis.permission.model;

import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PermissionModuleTargetBean extends BaseEntity {

    private String permissionId;
    private Integer targetType;
    /** The table whose records the permission covers. */
    private String tableName;
}

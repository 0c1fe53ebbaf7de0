// Stand-in for the platform's data-permission library (mybatis permission): a source type registered for a permission.
package com.zalmevel.common.mybatis.permission.model;

import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PermissionModuleSourceBean extends BaseEntity {

    private String permissionId;
    private Integer sourceType;
    /** The table whose records the permission covers. */
    private String tableName;
}

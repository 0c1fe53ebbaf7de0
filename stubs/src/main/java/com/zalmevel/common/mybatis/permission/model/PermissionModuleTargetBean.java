// Stand-in for the platform's data-permission library (mybatis permission): a target type registered for a permission.
package com.zalmevel.common.mybatis.permission.model;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class PermissionModuleTargetBean implements Serializable {

    private Long id;
    private String permissionId;
    private Integer targetType;
    private Long creator;
    private Date createTime;
    private Date updateTime;
    private Integer deleteType;
}

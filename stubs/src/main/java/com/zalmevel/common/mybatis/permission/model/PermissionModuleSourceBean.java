// Stand-in for the platform's data-permission library (mybatis permission): a source type registered for a permission.
package com.zalmevel.common.mybatis.permission.model;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class PermissionModuleSourceBean implements Serializable {

    private Long id;
    private String permissionId;
    private Integer sourceType;
    private Long creator;
    private Date createTime;
    private Date updateTime;
    private Integer deleteType;
}

// Stand-in for the platform's data-permission library: one share of a business record (source) with a target
// (user, department, role, everyone...).
package com.zalmevel.common.mybatis.permission.model;

import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.util.Date;

@Data
@EqualsAndHashCode(callSuper = true)
public class PermissionShareBean extends BaseEntity implements Serializable {

    private String tableName;
    private String permissionId;
    private Long permissionConfigId;
    private Integer permissionType;
    private String moduleId;
    private Long sourceId;
    private Integer sourceType;
    private Integer sourceMaxSecLevel;
    private Date sourceCreateTime;
    private Integer targetType;
    private Long targetId;
    private Integer targetMinSecLevel;
    /** 0 when unset: the callers widen a level of 0 or less to 999 */
    private Integer targetMaxSecLevel = 0;
    private Integer targetRoleLevel;
    private Long targetStationBsId;
    private Integer targetStationLevel;
    private boolean targetSubBordinateInclude;
    private boolean targetSupBordinateInclude;
    private String shareKey;
    private Boolean extra;
}

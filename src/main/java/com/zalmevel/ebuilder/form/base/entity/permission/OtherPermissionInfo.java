/*
 * Describes one part-time identity of a user for permission checks by extending PermissionInfo
 * with department, position, display and extra-permission data. Lombok generates the accessors,
 * and its equals and hashCode cover only the fields declared here, not inherited ones.
 */
package com.zalmevel.ebuilder.form.base.entity.permission;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.hrm.entity.HrmAvatarInfos;
import com.zalmevel.ebuilder.form.factory.PermissionInfo;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Map;

/**
 * 兼职权限信息
 * 
 */
@Data
public class OtherPermissionInfo extends PermissionInfo {

    /**
     * ToStringSerializer on this id and on the two ids below writes each Long as a JSON string, so
     * large values are not rounded by JavaScript number parsing.
     */
    @ApiModelProperty("兼职身份id")
    @JsonSerialize(using = ToStringSerializer.class)
    private Long extraInfoId;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long departmentId;

    private String departmentName;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long positionId;

    private String positionName;

    private String flag;

    private String name;

    private String orgFullName;

    private HrmAvatarInfos hrmAvatarInfos;

    private boolean subUser;

    private Map<String,Object> extraPermissions;

    /**
     * Fills seven fields; name, orgFullName and hrmAvatarInfos stay null and subUser stays false
     * until their setters are called.
     */
    public OtherPermissionInfo(Long extraInfoId, Long departmentId, String departmentName, Long positionId, String positionName, String flag, Map<String,Object> extraPermissions){
        this.extraInfoId = extraInfoId;
        this.departmentId = departmentId;
        this.departmentName = departmentName;
        this.positionId = positionId;
        this.positionName = positionName;
        this.flag = flag;
        this.extraPermissions = extraPermissions;
    }

    public OtherPermissionInfo(){
        super();
    }
}

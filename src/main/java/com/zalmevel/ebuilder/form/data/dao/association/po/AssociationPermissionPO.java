/*
 * MyBatis-Plus entity for the ebdf_association_permission table. Each row pairs an association id
 * with an organisation type and id, plus level, condition, matrix and layout settings. Fields
 * marked exist = false, such as the resolved names and the condition request, live only in memory
 * and JSON. Lombok generates the getters and setters, except for the hand-written thirdPartyFlag
 * setter.
 */
package com.zalmevel.ebuilder.form.data.dao.association.po;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditorBsRequest;
import com.zalmevel.ebuilder.form.common.utils.OrgType;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@TableName("ebdf_association_permission")
@Getter
@Setter
public class AssociationPermissionPO extends BaseEntity implements Serializable {

    /**
     * Long ids are written to JSON as strings by ToStringSerializer, which keeps 64-bit values
     * exact for JavaScript clients.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long associationId;

    private OrgType orgType;

    @TableField(exist = false)
    private String OrgTypeName;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long orgId;

    @TableField(exist = false)
    private String orgName;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long conditionId;

    private Integer maxShowlevel;

    private Integer minShowlevel;

    private String containsSup;

    private String containsLow;

    @JsonSerialize(using = ToStringSerializer.class)
    private Integer roleLevel;

    private Integer jobLevel;

    private String jobLevelText;

    @TableField(exist = false)
    private ConditionEditorBsRequest condition;

    /**
     * ToStringSerializer also applies to these int fields and to roleLevel, so a relation of 1 is
     * emitted as the JSON string "1".
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private int relation;

    @JsonSerialize(using = ToStringSerializer.class)
    private int containExtra;

    private String conditionData;

    // 部门人员类型 为部门虚拟人员使用
    private String orgVirtualType;

    // 部门人员类型 显示给前端
    @TableField(exist = false)
    private String orgVirtualTypeSpan;

    // 以下两个参数用于底层数据传递
    @TableField(exist = false)
    private Integer opened;

    @TableField(exist = false)
    private Integer multiTenantPermissionFlag;

    // 是否包含第三方信息 默认是否
    private Integer thirdPartyFlag;

    private String matrixValueRelation;
    private String matrixConditionData;

    private String pcLayoutId;

    private String mobileLayoutId;

    private Long authorizationTempId;

    /**
     * Replaces Lombok's setter so that null is stored as 0: setThirdPartyFlag(null) leaves 0 and
     * setThirdPartyFlag(1) leaves 1, though a new instance holds null until this is called.
     */
    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        if (thirdPartyFlag == null) {
            this.thirdPartyFlag = 0;
        } else {
            this.thirdPartyFlag = thirdPartyFlag;
        }
    }
}

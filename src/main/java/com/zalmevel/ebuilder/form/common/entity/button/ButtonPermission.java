package com.zalmevel.ebuilder.form.common.entity.button;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditorBsRequest;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Map;

/**
 * Who may use a data button (row of ebdf_button_permission): the kind of member (permissionType),
 * the member (content), the level and job ranges, the data condition and the matrix settings.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ButtonPermission extends EBBaseEntity {

    /**
     * The data button this entry grants. It is written to JSON as a string so JavaScript clients
     * keep long ids exact.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long buttonId;

    // 权限类型，如人员、部门、角色、矩阵、inheritUpdate
    private String permissionType;

    // 权限对象的值（ID）
    private String content;

    // 权限对象的显示名
    private String contentSpan;

    // 关系：0：只有仅登录人，其他为 大于 小于 等
    private int relation;

    /**
     * A primitive int, so a missing value reads as 0 and is never null.
     */
    private int containExtra;

    /**
     * The upper and lower level bounds are kept both here and in the levelScope map.
     */
    private Integer maxShowlevel;

    private Integer minShowlevel;

    // 安全级别范围，maxShowlevel / minShowlevel
    private Map<String, Object> levelScope;

    private Integer roleLevel;

    private Integer jobLevel;

    private String jobLevelText;

    private String jobLevelTextSpan;

    // 虚拟部门的值
    private String orgVirtualType;

    // 虚拟部门的值字符串
    private String orgVirtualTypeSpan;

    private ConditionEditorBsRequest condition;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long conditionId;

    private String conditionData;

    private String matrixValueRelation;

    private String matrixConditionData;

    private String pcLayoutId;

    private String mobileLayoutId;

    private Integer opened;

    // 第三方用户 0：不是 1：是
    private Integer thirdPartyFlag;

    @JsonSerialize(using = ToStringSerializer.class)
    private Long authorizationTempId;

    // 同步时的顺序标记
    private Long index;
}

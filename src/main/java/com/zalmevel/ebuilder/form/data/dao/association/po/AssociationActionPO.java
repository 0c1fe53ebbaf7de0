/*
 * MyBatis-Plus entity for the ebdf_association_action table, extending BaseAction. Fields without
 * @TableField are mapped from their names. Those marked exist = false are carried only in memory
 * and JSON, never in generated SQL.
 */
package com.zalmevel.ebuilder.form.data.dao.association.po;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.action.BaseAction;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * callSuper = false makes equals and hashCode compare only the fields declared here, so two
 * actions that differ only in BaseAction fields are equal.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@JsonInclude(JsonInclude.Include.NON_NULL)
@TableName("ebdf_association_action")
public class AssociationActionPO extends BaseAction {

    /**
     * Maps to the isenable column; as a primitive int it is never null, so NON_NULL output always
     * includes it, as 0 when unset.
     */
    @TableField(value = "isenable")
    private int enable;

    @TableField(value = "interface_desc")
    private String interfaceDesc;

    @TableField(exist = false)
    private String desc;

    @TableField(value = "action_name")
    private String name;

    private Long associationId;

    private Integer defaultAction;

    @TableField(exist = false)
    private String idStr;
    
    //新建弹出窗口大小 目前只针对类型为新建的按钮
    @TableField(exist = false)
    private float windowSize;
    
    private Long actionNameLabelId;
    
    private Integer systemLevel;

    /**
     * 页面内跳转 页面向内 联动的应用id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long urlAppId;

    private String openType;

    private String urlType;

    private int showOrder;
}

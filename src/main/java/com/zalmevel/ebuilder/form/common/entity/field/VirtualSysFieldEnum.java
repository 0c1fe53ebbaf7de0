/*
 * Lists a parallel set of system fields with their own IDs. It supports lookup, classification and
 * translation the same way SystemFieldEnum does, but without type strings or multiSelect. Every
 * static helper goes through getFieldByIdOrName, which returns the first constant in declaration
 * order whose ID text or case-insensitive name matches. The names are the same as in
 * SystemFieldEnum, so only the ID tells the two enums apart.
 */
package com.zalmevel.ebuilder.form.common.entity.field;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.i18n.label.SystemEnv;

import java.io.Serializable;

/**
 * @Description 虚拟系统字段枚举
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum VirtualSysFieldEnum implements Serializable {
    /**
     * Each ID is the SystemFieldEnum ID with "10" written in front, e.g. 5 becomes 105 and 10
     * becomes 1010, not 110.
     */
    name(101L,"name", "标题", ComponentType.Text, 56053l),
    creator(102L,"creator", "创建者", ComponentType.Employee, 53927l),
    create_time(103L, "create_time", "创建时间", ComponentType.DateComponent, 53868l),
    update_time(104L, "update_time", "最后更新时间", ComponentType.DateComponent, 54277l),
    id(105L, "id", "数据ID", ComponentType.Text, 55955l),
    updater(106L, "updater", "最后更新人", ComponentType.Employee, 135467l),
    data_status(108L, "data_status", "数据状态", ComponentType.Select, 55956l),
    flow_status(109L, "flow_status", "流程状态", ComponentType.Select, 55957l),
    current_step(1010L, "current_step", "当前节点", ComponentType.Text, 115157l);

    @JsonSerialize(using = ToStringSerializer.class)
    private Long fieldId;
    
    private String fieldName;

    private String showName;

    private Long labelId;

    private ComponentType componentType;

    VirtualSysFieldEnum(Long fieldId, String fieldName, String showName, ComponentType componentType, Long labelId) {
        this.fieldId = fieldId;
        this.fieldName = fieldName;
        this.showName = showName;
        this.labelId = labelId;
        this.componentType = componentType;
    }

    /**
     * 查询系统字段
     * @param IdOrName id或name
     * @return VirtualSysFieldEnum
     */
    public static VirtualSysFieldEnum getFieldByIdOrName(String IdOrName) {
        for (VirtualSysFieldEnum systemField : VirtualSysFieldEnum.values()) {
            // "105" or "ID" matches id, but "5" matches nothing here because IDs compare as exact
            // text; a null argument yields null.
            if(systemField.fieldId.toString().equals(IdOrName) || systemField.fieldName.equalsIgnoreCase(IdOrName)){
                return systemField;
            }
        }
        return null;
    }

    /**
     * 获取字段国际化
     */
    public static String getI18Name(String IdOrName) {
        VirtualSysFieldEnum systemField = getFieldByIdOrName(IdOrName);
        if (systemField != null) {
            String defaultDesc = systemField.getShowName();
            // There is no language check here: SystemEnv is always asked, and any exception
            // returns the built-in show name.
            try {
                return SystemEnv.getHtmlLabelName(systemField.getLabelId(), defaultDesc);
            } catch (Exception e) {
                return defaultDesc;
            }
        }
        return null;
    }

    /**
     * 是否系统字段
     * @param IdOrName id或name
     * @return boolean
     */
    public static boolean checkSystemField(String IdOrName) {
        return getFieldByIdOrName(IdOrName) != null;
    }

    /**
     * 是否系统员工字段
     */
    public static boolean checkSystemEmp(String IdOrName) {
        VirtualSysFieldEnum field = getFieldByIdOrName(IdOrName);
        // True only for creator or updater, e.g. "102" or "creator"; unknown input gives false.
        return creator.equals(field) || updater.equals(field);
    }

    /**
     * 是否系统日期字段
     */
    public static boolean checkSystemDate(String IdOrName) {
        VirtualSysFieldEnum field = getFieldByIdOrName(IdOrName);
        return create_time.equals(field) || update_time.equals(field);
    }

    /**
     * 根据系统字段id返回field_name
     */
    public static String getFieldNameById(String id) {
        VirtualSysFieldEnum fieldByIdOrName = getFieldByIdOrName(id);
        // Accepts a name as well as an ID and returns an empty string for unknown input.
        return fieldByIdOrName == null ? "" : fieldByIdOrName.getFieldName();
    }

    /**
     * 根据系统字段id或name返回id
     */
    public static String getFieldIdByIdOrName(String id) {
        VirtualSysFieldEnum fieldByIdOrName = getFieldByIdOrName(id);
        // Normalises a name to the ID text, e.g. "current_step" becomes "1010"; unknown input
        // yields an empty string.
        return fieldByIdOrName == null ? "" : fieldByIdOrName.getFieldId().toString();
    }

    /**
     * 根据系统字段id返回组件类型
     */
    public ComponentType getComponentType(String  id) {
        // The result depends only on id, not on the constant it is called on, so any constant can
        // serve as the receiver; unknown input yields null.
        VirtualSysFieldEnum fieldByIdOrName = getFieldByIdOrName(id);
        return fieldByIdOrName == null ? null : fieldByIdOrName.getComponentType();
    }


    public Long getFieldId() {
        return fieldId;
    }

    /**
     * Setters change the single shared constant for every caller, including the matching done by
     * getFieldByIdOrName.
     */
    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public Long getLabelId() {
        return labelId;
    }

    public void setLabelId(Long labelId) {
        this.labelId = labelId;
    }

    public ComponentType getComponentType() {
        return componentType;
    }

    public void setComponentType(ComponentType componentType) {
        this.componentType = componentType;
    }
}

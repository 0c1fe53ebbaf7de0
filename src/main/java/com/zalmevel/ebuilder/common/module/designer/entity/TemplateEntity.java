/*
 * Describes a layout template. Each template has a name, a default name and a multilingual label
 * id, the id of its category, a display order, an icon, its owning module and a layout type.
 * Configuration and component data are kept as separate strings for PC and mobile, and an optional
 * uuid is also stored. Long ids are written to JSON as strings, and the class is Serializable with
 * a fixed serialVersionUID.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 * @Description 布局模板
 */
public class TemplateEntity extends BaseEntity implements Serializable {
    /**
     * This fixed serialVersionUID lets serialized templates deserialize after recompilation, as
     * long as the fields remain compatible.
     */
    private static final long serialVersionUID = -54023223243214237L;

    /**
     * 布局模板名称
     */
    private String name;
    /**
     * 默认名称
     */
    private String defaultName;
    /**
     * 多语言标签id
     */
    @JsonSerialize(
            using = ToStringSerializer.class
    )
    private Long nameLabelId;
    /**
     * 所属分类id
     */
    @JsonSerialize(
            using = ToStringSerializer.class
    )
    private Long category;
    /**
     * 顺序
     */
    private Integer showOrder;
    /**
     * PC端配置
     */
    private String configPC;
    /**
     * 移动端配置
     */
    private String configMobile;
    /**
     * 图标
     */
    private String icon;
    /**
     * 所属模块
     */
    private BelongModule belongModule;

    /**
     * 模板类型
     */
    private LayoutType layoutType;
    /**
     * pc端组件信息
     */
    private String compPc;
    /**
     * 移动端组件信息
     */
    private String compMobile;
    
    /**
     * The Swagger model marks the uuid as not required, and no constraint here checks its presence
     * or format.
     */
    @ApiModelProperty(name = "uuid", dataType = "String", value = "uuid",required = false)
    private String uuid;

    public String getConfigPC() {
        return configPC;
    }

    /**
     * PC and mobile configuration are separate opaque strings, so setting one leaves the other
     * untouched and may leave it null.
     */
    public void setConfigPC(String configPC) {
        this.configPC = configPC;
    }

    public String getConfigMobile() {
        return configMobile;
    }

    public void setConfigMobile(String configMobile) {
        this.configMobile = configMobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    /**
     * The label id serializes as a JSON string to keep long values exact in JavaScript.
     */
    public Long getNameLabelId() {
        return nameLabelId;
    }

    public void setNameLabelId(Long nameLabelId) {
        this.nameLabelId = nameLabelId;
    }

    /**
     * The category is stored as the Long id of the owning category, not as a
     * TemplateCategoryEntity object, and it is written to JSON as a string.
     */
    public Long getCategory() {
        return category;
    }

    public void setCategory(Long category) {
        this.category = category;
    }

    /**
     * The display order is nullable and unchecked, so templates that share a category can repeat
     * the same value.
     */
    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public BelongModule getBelongModule() {
        return belongModule;
    }

    public void setBelongModule(BelongModule belongModule) {
        this.belongModule = belongModule;
    }

    public LayoutType getLayoutType() {
        return layoutType;
    }

    /**
     * The layout type uses the LayoutType enum, while TemplateCategoryEntity uses TemplateType, so
     * the two classes classify templates with different enums.
     */
    public void setLayoutType(LayoutType layoutType) {
        this.layoutType = layoutType;
    }

    public String getCompPc() {
        return compPc;
    }

    /**
     * Component data for PC and mobile is kept apart from configPC and configMobile, and nothing
     * here keeps the four strings in step.
     */
    public void setCompPc(String compPc) {
        this.compPc = compPc;
    }

    public String getCompMobile() {
        return compMobile;
    }

    public void setCompMobile(String compMobile) {
        this.compMobile = compMobile;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

/*
 * Describes a page template: a name with a default name and label id, a category, a store module,
 * separate configuration text for PC and mobile, a cover image, owning module, layout type, sort
 * order, remark, unique identifier and related page id. Every accessor only reads or stores its
 * own field, with no conversion, validation or cross-field effect.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;

import io.swagger.annotations.ApiModelProperty;

/**
 * No member carries JsonIgnore, so Jackson both writes and reads every property below under its
 * getter name.
 */
public class PageTemplateEntity extends BaseEntity {

    /**
     * 名称
     */
    private String name;

    /**
     * 默认名称
     */
    private String defaultName;

    /**
     * 名称标签
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long nameLabelId;

    /**
     * 类型
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long category;

    /**
     * 云商店模块
     */
    @ApiModelProperty(name = "cloudStoreModule", dataType = "String", value = "云商店模块")
    private String cloudStoreModule;

    /**
     * pc配置
     */
    private String configPc;

    /**
     * 移动配置
     */
    private String configMobile;

    /**
     * 封面图
     */
    private String cover;

    /**
     * 所属模块
     */
    private BelongModule belongModule;

    /**
     * 布局类型
     */
    private LayoutType layoutType;

    /**
     * 排序号
     */
    private Integer showOrder;

    /**
     * 描述
     */
    private String remark;

    /**
     * 唯一标识
     */
    private String uuid;

    /**
     * 页面id
     */
    private Long pageId;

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
     * nameLabelId and category are Long values written to JSON as strings by ToStringSerializer,
     * so digits beyond JavaScript's safe integer range survive.
     */
    public Long getNameLabelId() {
        return nameLabelId;
    }

    public void setNameLabelId(Long nameLabelId) {
        this.nameLabelId = nameLabelId;
    }

    public Long getCategory() {
        return category;
    }

    public void setCategory(Long category) {
        this.category = category;
    }

    public String getCloudStoreModule() {
        return cloudStoreModule;
    }

    public void setCloudStoreModule(String cloudStoreModule) {
        this.cloudStoreModule = cloudStoreModule;
    }

    /**
     * Both configuration strings are kept as stored text; unlike the layout entity's config,
     * nothing here parses them, so an empty or malformed string passes through untouched.
     */
    public String getConfigPc() {
        return configPc;
    }

    public void setConfigPc(String configPc) {
        this.configPc = configPc;
    }

    public String getConfigMobile() {
        return configMobile;
    }

    public void setConfigMobile(String configMobile) {
        this.configMobile = configMobile;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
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

    public void setLayoutType(LayoutType layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * A boxed Integer, so it is null when no order was given, and any sort by it has to handle
     * that case.
     */
    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Unlike nameLabelId and category, pageId has no ToStringSerializer, so Jackson writes it to
     * JSON as a plain number.
     */
    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }
}

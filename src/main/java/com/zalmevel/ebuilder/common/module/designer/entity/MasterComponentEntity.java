/*
 * Describes a component template (a master): its name, label id, description, category, sort
 * order, cover, separate PC and mobile configuration strings, owning module and layout type. Ids
 * and tenant data come from BaseEntity. An instance is either created empty and filled through
 * setters, or built from a MasterComponentVO, which copies only part of the fields.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.designer.vo.MasterComponentVO;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;

import java.io.Serializable;

/**
 * Master Component Entity
 */
public class MasterComponentEntity extends BaseEntity implements Serializable {

    /**
     * Fixed serialization id for this Serializable entity.
     */
    private static final long serialVersionUID = 7304575877679581895L;
    /**
     * 模板名称
     */
    private String masterName;
    /**
     * 模板名称默认文本
     */
    private String defaultName;
    /**
     * 描述
     */
    private String description;
    /**
     * 支持国际化的模板名称
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long nameLabelId;
    /**
     * 组件编码
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long category;
    /**
     * 排序号
     */
    private Integer showOrder;
    
    /**
     * Filled from the VO's fileId when built through the VO constructor.
     */
    private String cover;
    /**
     * PC端 配置
     */
    private String configPC;
    /**
     * 移动客户端 配置
     */
    private String configMobile;
    
    /**
     * 依附模块
     */
    private BelongModule belongModule;
    
    /**
     * 组件目录中的布局类型
     */
    private LayoutType layoutType;

    /**
     * Not copied by the VO constructor; it is set only through setUuid.
     */
    private String uuid;

    public String getConfigPC() {
        return configPC;
    }

    public void setConfigPC(String configPC) {
        this.configPC = configPC;
    }

    public String getConfigMobile() {
        return configMobile;
    }

    public void setConfigMobile(String configMobile) {
        this.configMobile = configMobile;
    }

    /**
     * Declared explicitly because adding the VO constructor removes the implicit no-argument
     * constructor.
     */
    public MasterComponentEntity(){
        super();
    }

    public String getMasterName(){
        return masterName;
    }
    public void setMasterName(String masterName){
        this.masterName = masterName;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public Long getNameLabelId() {
        return nameLabelId;
    }

    public void setNameLabelId(Long nameLabelId) {
        this.nameLabelId = nameLabelId;
    }

    public String getCover(){
        return cover;
    }
    public void setCover(String cover){
        this.cover = cover;
    }
    
    public Long getCategory(){
        return category;
    }
    public void setCategory(Long category){
        this.category = category;
    }
    
    public Integer getShowOrder(){
        return showOrder;
    }
    public void setShowOrder(Integer showOrder){
        this.showOrder = showOrder;
    }

    public BelongModule getBelongModule(){
        return belongModule;
    }
    public void setBelongModule(BelongModule belongModule){
        this.belongModule = belongModule;
    }
    
    public LayoutType getLayoutType(){
        return layoutType;
    }
    public void setLayoutType(LayoutType layoutType){
        this.layoutType = layoutType;
    }
    
    public String getUuid(){
        return uuid;
    }
    
    public void setUuid(String uuid){
        this.uuid = uuid;
    }
    
    public String getDescription(){
        return description;
    }
    
    public void setDescription(String description){
        this.description = description;
    }

    /**
     * Copies nine values from the VO, renaming some on the way: name to masterName, fileId to
     * cover, and module to belongModule. defaultName, showOrder, uuid and the BaseEntity fields
     * stay unset. A null VO fails on the first getter call.
     */
    public MasterComponentEntity(MasterComponentVO masterComponent) {
        this.masterName = masterComponent.getName();
        this.nameLabelId = masterComponent.getNameLabelId();
        this.category = masterComponent.getCategory();
        // The VO's file id is stored as the cover value.
        this.cover = masterComponent.getFileId();
        this.configPC = masterComponent.getConfigPC();
        this.configMobile = masterComponent.getConfigMobile();
        // The VO's module becomes belongModule, the module this template is attached to.
        this.belongModule = masterComponent.getModule();
        this.layoutType = masterComponent.getLayoutType();
        this.description = masterComponent.getDescription();
    }
}

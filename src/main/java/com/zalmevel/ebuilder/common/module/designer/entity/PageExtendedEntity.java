/*
 * Holds extra per-page settings: the page id, owning module, layout type, lock flag, version id,
 * theme references and application id. The class only stores these values; it has no logic beyond
 * its accessors. Long ids are annotated with ToStringSerializer, so they appear as JSON strings.
 * The lock flag has no JSON annotation here, so its JSON name follows the getLock and setLock
 * accessors.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;

import io.swagger.annotations.ApiModelProperty;

public class PageExtendedEntity extends BaseEntity {
    /**
     * Written as a JSON string, so large ids keep their precision in JavaScript clients.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long pageId;
    private BelongModule belongModule;
    private LayoutType layoutType;
    private Boolean isLock;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long refTheme;
    /**
     * Version identifier kept as a String, unlike the other ids, which are Longs.
     */
    private String versionId;
    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(name = "defTheme", dataType = "Long", value = "默认关联主题")
    private Long defTheme;
    
    /**
     * Application id, serialized as a string like the other annotated Long ids.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long appId;

    public Long getPageId(){
        return pageId;
    }
    public void setPageId(Long pageId){
        this.pageId = pageId;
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
    
    public Boolean getLock(){
        return isLock;
    }
    public void setLock(Boolean lock){
        isLock = lock;
    }
    public String getVersionId(){
        return versionId;
    }
    public void setVersionId(String versionId){
        this.versionId = versionId;
    }
    
    public Long getRefTheme(){
        return refTheme;
    }
    public void setRefTheme(Long refTheme){
        this.refTheme = refTheme;
    }
    
    public Long getDefTheme(){
        return defTheme;
    }
    public void setDefTheme(Long defTheme){
        this.defTheme = defTheme;
    }
    
    public Long getAppId(){
        return appId;
    }
    public void setAppId(Long appId){
        this.appId = appId;
    }
}

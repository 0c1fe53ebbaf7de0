/*
 * Links one layout component, by its String id, to one style, by its Long id, for a tenant. The
 * record's own id and tenantKey live in BaseEntity, and the overrides here only delegate to it.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.zalmevel.common.base.entity.base.BaseEntity;

public class LayoutComponentStyleEntity extends BaseEntity {

    private String componentId;
    private Long styleId;

    /**
     * Declaring only this four-argument constructor leaves the class without a no-argument one.
     * Every instance is built with id, component, style and tenant given together.
     */
    public LayoutComponentStyleEntity(Long id, String componentId, Long styleId, String tenantKey) {
        super.setId(id);
        super.setTenantKey(tenantKey);
        this.componentId = componentId;
        this.styleId = styleId;
    }

    @Override
    public Long getId() {
        return super.getId();
    }

    @Override
    public void setId(Long id) {
        super.setId(id);
    }

    public String getComponentId(){
        return componentId;
    }
    public void setComponentId(String componentId){
        this.componentId = componentId;
    }

    public Long getStyleId(){
        return styleId;
    }
    public void setStyleId(Long styleId){
        this.styleId = styleId;
    }

    @Override
    public String getTenantKey() {
        return super.getTenantKey();
    }

    @Override
    public void setTenantKey(String tenantKey) {
        super.setTenantKey(tenantKey);
    }
}

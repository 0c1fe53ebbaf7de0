/*
 * Links a navigation menu to a component under a display name and a rightType value. Ids, tenant
 * and timestamps are inherited from BaseEntity.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.zalmevel.common.base.entity.base.BaseEntity;

import java.sql.Timestamp;

public class NavMenuItemEntity extends BaseEntity {

    private String navmenuId;
    private String componentId;
    private String name;
    private Integer rightType;

    public String getNavmenuId(){
        return navmenuId;
    }
    public void setNavmenuId(String navmenuId){
        this.navmenuId = navmenuId;
    }

    public String getComponentId(){
        return componentId;
    }
    public void setComponentId(String componentId){
        this.componentId = componentId;
    }

    public String getName(){
        return name;
    }
    public void setName(String name){
        this.name = name;
    }

    public Integer getRightType(){
        return rightType;
    }
    public void setRightType(Integer rightType){
        this.rightType = rightType;
    }

    /**
     * Factory for a new item. rightType is not among its parameters and is left null for the
     * caller to set.
     */
    public static NavMenuItemEntity build(Long id, String navmenuId, String componentId, String name, String tenantKey){
        NavMenuItemEntity navMenuItem= new NavMenuItemEntity();
        navMenuItem.setId(id);
        navMenuItem.setNavmenuId(navmenuId);
        navMenuItem.setComponentId(componentId);
        navMenuItem.setName(name);
        navMenuItem.setTenantKey(tenantKey);
        // A single timestamp is taken once and used for both createTime and updateTime, so a
        // freshly built item has equal values.
        Timestamp dnow = new Timestamp(System.currentTimeMillis());
        navMenuItem.setCreateTime(dnow);
        navMenuItem.setUpdateTime(dnow);
        return navMenuItem;
    }
}

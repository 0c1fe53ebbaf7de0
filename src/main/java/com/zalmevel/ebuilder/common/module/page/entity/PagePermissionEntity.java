/*
 * Holds one permission setting for a page: the permission id, integer frontend and enabled flags,
 * and the page id. Both Long ids are written to JSON as strings. toString prints only these four
 * fields, read through their getters, and leaves out anything inherited from BaseEntity.
 */
package com.zalmevel.ebuilder.common.module.page.entity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

public class PagePermissionEntity extends BaseEntity {
    /**
     * 权限ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(name = "permissionId", dataType = "Long", value = "权限id")
    private Long permissionId;

    /**
     * Boxed Integer flags, so each can be null as well as hold any number; nothing here checks the
     * value.
     */
    @ApiModelProperty(name = "frontend", dataType = "Integer", value = "前端权限")
    private Integer frontend;

    @ApiModelProperty(name = "enabled", dataType = "Integer", value = "是否启用")
    private Integer enabled;

    @JsonSerialize(using = ToStringSerializer.class)
    @ApiModelProperty(name = "pageId", dataType = "Long", value = "页面id")
    private Long pageId;


    public Long getPermissionId() {
        return permissionId;
    }

    public void setPermissionId(Long permissionId) {
        this.permissionId = permissionId;
    }

    public Integer getFrontend() {
        return frontend;
    }

    public void setFrontend(Integer frontend) {
        this.frontend = frontend;
    }

    public Integer getEnabled() {
        return enabled;
    }

    public void setEnabled(Integer enabled) {
        this.enabled = enabled;
    }

    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    /**
     * Null fields print as the text null, e.g. PagePermissionEntity(permissionId=5, frontend=null,
     * enabled=1, pageId=7).
     */
    @Override
    public String toString() {
        return "PagePermissionEntity(permissionId=" + this.getPermissionId() + ", frontend=" + this.getFrontend() + ", enabled=" + this.getEnabled() + ", pageId=" + this.getPageId() + ")";
    }
}

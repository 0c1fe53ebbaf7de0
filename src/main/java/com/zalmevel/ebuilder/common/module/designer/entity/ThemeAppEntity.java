/*
 * Links an app to a theme by their ids. It inherits the id, tenant and audit fields from
 * BaseEntity, and the full constructor fills those inherited fields as well as the two link ids.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.zalmevel.common.base.entity.base.BaseEntity;

import java.sql.Timestamp;

public class ThemeAppEntity extends BaseEntity {

    private Long appId;

    private Long themeId;

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Long getThemeId() {
        return themeId;
    }

    public void setThemeId(Long themeId) {
        this.themeId = themeId;
    }

    public ThemeAppEntity() {}

    /**
     * The constructor passes userId to setCreator, so it records who created the link. Every
     * argument is stored as given, nulls included.
     */
    public ThemeAppEntity(Long id, Long appId, Long themeId, String tenantKey, Timestamp createTime, Timestamp updateTime, Long userId) {
        setId(id);
        setTenantKey(tenantKey);
        setCreateTime(createTime);
        setUpdateTime(updateTime);
        setCreator(userId);
        this.appId = appId;
        this.themeId = themeId;
    }
}

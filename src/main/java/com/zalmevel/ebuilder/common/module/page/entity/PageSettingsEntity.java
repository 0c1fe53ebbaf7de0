/*
 * Holds one page's settings, keyed by pageId: whether anonymous access is on, an anonymous user
 * id, and flags for whether page and permission settings may be changed. Both Long ids go to JSON
 * as strings. The flags are boxed Integers, so each can be null, and nothing here checks their
 * values. toString lists these five fields through their getters.
 */
package com.zalmevel.ebuilder.common.module.page.entity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

public class PageSettingsEntity extends BaseEntity {
    /**
     * 是否开启匿名访问
     */
    private Integer anonymousEnable;
    /**
     * 匿名访问用户ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long anonymousUserId;

    /**
     * Written as a JSON string, like anonymousUserId, so ids above 2^53 stay exact for readers
     * that parse numbers as doubles.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long pageId;

    /**
     * 允许页面设置
     */
    @ApiModelProperty(name = "allowSetPage", dataType = "Integer", value = "允许页面设置")
    private Integer allowSetPage;

    /**
     * 允许权限设置
     */
    @ApiModelProperty(name = "allowSetRight", dataType = "Integer", value = "允许权限设置")
    private Integer allowSetRight;

    public Integer getAnonymousEnable() {
        return anonymousEnable;
    }

    public void setAnonymousEnable(Integer anonymousEnable) {
        this.anonymousEnable = anonymousEnable;
    }

    public Long getAnonymousUserId() {
        return anonymousUserId;
    }

    public void setAnonymousUserId(Long anonymousUserId) {
        this.anonymousUserId = anonymousUserId;
    }

    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    public Integer getAllowSetPage() {
        return allowSetPage;
    }

    public void setAllowSetPage(Integer allowSetPage) {
        this.allowSetPage = allowSetPage;
    }

    public Integer getAllowSetRight() {
        return allowSetRight;
    }

    public void setAllowSetRight(Integer allowSetRight) {
        this.allowSetRight = allowSetRight;
    }

    /**
     * Omits anything inherited from BaseEntity, and a null field prints as null.
     */
    @Override
    public String toString() {
        return "PageSettingsEntity(anonymousEnable=" + this.getAnonymousEnable() + ", anonymousUserId=" + this.getAnonymousUserId() + ", pageId=" + this.getPageId() + ", allowSetPage=" + this.getAllowSetPage() + ", allowSetRight=" + this.getAllowSetRight() + ")";
    }
}

/*
 * Serializable data item for one global search hit: its id, name and url, plus the owning app id
 * and app name. Lombok supplies no-args, all-args and builder construction, with hand-written
 * accessors.
 */
package com.zalmevel.ebuilder.app.api.rest.vo;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

/**
 * 全局搜索 数据项
 */
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class AppCommonSearchData implements Serializable {
    private static final long serialVersionUID = -2158126255581319191L;

    /**
     * 主键id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * 对象名称
     */
    private String name;

    /**
     * 对象url
     */
    private String url;

    /**
     * 应用id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long appid;

    /**
     * 应用名称
     */
    private String appName;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public Long getAppid() {
        return appid;
    }

    public String getAppName() {
        return appName;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public void setAppid(final Long appid) {
        this.appid = appid;
    }

    public void setAppName(final String appName) {
        this.appName = appName;
    }
}

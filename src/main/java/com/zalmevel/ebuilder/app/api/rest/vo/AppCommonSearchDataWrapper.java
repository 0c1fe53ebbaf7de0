/*
 * Serializable result wrapper for one global search type: the requested AppCommonSearchEnum type,
 * its name, one Pagination of AppCommonSearchData items, and a costTime value.
 */
package com.zalmevel.ebuilder.app.api.rest.vo;

import com.zalmevel.ebuilder.app.api.rest.enums.AppCommonSearchEnum;
import com.zalmevel.ebuilder.common.vo.Pagination;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 全局搜索 结果包装
 */
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class AppCommonSearchDataWrapper implements Serializable {
    private static final long serialVersionUID = 1913278975631849583L;

    /**
     * 请求的类型
     */
    private AppCommonSearchEnum type;

    /**
     * 请求的数据类型name
     */
    private String name;

    /**
     * 数据体
     */
    private Pagination<AppCommonSearchData> data;

    /**
     * 耗时
     */
    private Long costTime;

    public AppCommonSearchEnum getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Pagination<AppCommonSearchData> getData() {
        return data;
    }

    public Long getCostTime() {
        return costTime;
    }

    public void setType(final AppCommonSearchEnum type) {
        this.type = type;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setData(final Pagination<AppCommonSearchData> data) {
        this.data = data;
    }

    public void setCostTime(final Long costTime) {
        this.costTime = costTime;
    }
}

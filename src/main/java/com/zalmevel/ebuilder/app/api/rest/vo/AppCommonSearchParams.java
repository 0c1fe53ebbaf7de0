/*
 * Serializable request parameters for a global search, scoped by one app id or a list of app ids.
 * They also carry caller identity and tenant, a keyword, an optional table name and row id filter,
 * the search type, paging and a business id. Objects come from Lombok's no-args, all-args or
 * builder paths, or from the two hand-written partial constructors, and fields are read and
 * changed through plain accessors.
 */
package com.zalmevel.ebuilder.app.api.rest.vo;

import com.zalmevel.ebuilder.app.api.rest.enums.AppCommonSearchEnum;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * 全局搜索 请求参数
 */
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
public class AppCommonSearchParams implements Serializable {
    private static final long serialVersionUID = 3676414037084480047L;

    /**
     * 应用ID
     */
    private Long appid;

    /**
     * 应用ID 集合
     */
    private List<Long> appids;

    /**
     * 是否是超级管理员
     */
    private Boolean isEbuilderSuperAdmin;

    /**
     * 当前操作人
     */
    private Long employeeId;

    /**
     * 租户id
     */
    private String tenantKey;

    /**
     * 关键字搜索
     */
    private String keyword;

    /**
     * 表名
     */
    private String tableName;

    /**
     * 主表数据id集合
     */
    private List<Long> ids;

    /**
     * 要搜索数据类型
     */
    private AppCommonSearchEnum type;

    /**
     * 页码
     */
    private Long pageNo;

    /**
     * 每页条数
     */
    private Long pageSize;

    /**
     * 业务id
     */
    private String ebBusinessId;

    /**
     * Six-argument form for single-app searches. appids, isEbuilderSuperAdmin, employeeId,
     * tenantKey, tableName and ids remain null.
     */
    public AppCommonSearchParams(Long appid, String keyword, AppCommonSearchEnum type, Long pageNo, Long pageSize, String ebBusinessId) {
        this.appid = appid;
        this.keyword = keyword;
        this.type = type;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.ebBusinessId = ebBusinessId;
    }

    /**
     * Nine-argument form that adds the app id list, the super-admin flag and the tenant.
     * employeeId, tableName and ids remain null, so callers that need them must use the setters.
     */
    public AppCommonSearchParams(Long appid, List<Long> appids, Boolean isEbuilderSuperAdmin, String tenantKey, String keyword, AppCommonSearchEnum type, Long pageNo, Long pageSize, String ebBusinessId) {
        this.appid = appid;
        this.appids = appids;
        this.isEbuilderSuperAdmin = isEbuilderSuperAdmin;
        this.tenantKey = tenantKey;
        this.keyword = keyword;
        this.type = type;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.ebBusinessId = ebBusinessId;
    }

    public Long getAppid() {
        return appid;
    }

    public List<Long> getAppids() {
        return appids;
    }

    /**
     * The getter and setter both use the Is prefix, so the bean property name is
     * isEbuilderSuperAdmin. The Boolean can also be null, which is distinct from false.
     */
    public Boolean getIsEbuilderSuperAdmin() {
        return isEbuilderSuperAdmin;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getTableName() {
        return tableName;
    }

    public List<Long> getIds() {
        return ids;
    }

    public AppCommonSearchEnum getType() {
        return type;
    }

    /**
     * pageNo and pageSize are held as given, with no defaults or range checks, so null or zero
     * passes through unchanged.
     */
    public Long getPageNo() {
        return pageNo;
    }

    public Long getPageSize() {
        return pageSize;
    }

    public String getEbBusinessId() {
        return ebBusinessId;
    }

    public void setAppid(final Long appid) {
        this.appid = appid;
    }

    public void setAppids(final List<Long> appids) {
        this.appids = appids;
    }

    public void setIsEbuilderSuperAdmin(final Boolean isEbuilderSuperAdmin) {
        this.isEbuilderSuperAdmin = isEbuilderSuperAdmin;
    }

    public void setEmployeeId(final Long employeeId) {
        this.employeeId = employeeId;
    }

    public void setTenantKey(final String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public void setKeyword(final String keyword) {
        this.keyword = keyword;
    }

    public void setTableName(final String tableName) {
        this.tableName = tableName;
    }

    public void setIds(final List<Long> ids) {
        this.ids = ids;
    }

    public void setType(final AppCommonSearchEnum type) {
        this.type = type;
    }

    public void setPageNo(final Long pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(final Long pageSize) {
        this.pageSize = pageSize;
    }

    public void setEbBusinessId(final String ebBusinessId) {
        this.ebBusinessId = ebBusinessId;
    }
}

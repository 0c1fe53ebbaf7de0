/*
 * Carries the request parameters for the employee-group lookups that HrmEmpGroupService takes. It
 * holds paging, department, filter flag, search text, employee field, page, company and
 * parent-company ids, and an underling type. It is a mutable bean with plain getters and setters
 * and no validation. Unset int fields read as 0 and unset String fields read as null.
 */
package com.zalmevel.ebuilder.coms.dev.base.entity;

import java.io.Serializable;

public class HrmEmpGroupReqVO implements Serializable {
    /**
     * 分页信息
     */
    private int pageNo;
    /**
     * Neither paging value is range-checked here, so zero or negative numbers pass through
     * unchanged to whatever consumes this object.
     */
    private int pageSize;

    /**
     * Held as an int flag, so a caller that never sets it sends 0.
     */
    private int depart;
    /**
     * 是否进行过滤
     */
    private int isFilter;
    /**
     * 查询条件
     */
    private String search;

    /**
     * The id and name are set independently; nothing here keeps them referring to the same
     * employee field.
     */
    private String empFieldId;
    private String empFieldName;

    private String pageId;
    /**
     * 机构id
     */
    private String compId;
    /**
     * 上级机构id
     */
    private String parentCompId;


    /**
     * Any int is accepted; the values that have meaning are decided by the consumer, not by this
     * class.
     */
    private int underlingType;


    public String getEmpFieldName() {
        return empFieldName;
    }

    public void setEmpFieldName(String empFieldName) {
        this.empFieldName = empFieldName;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getParentCompId() {
        return parentCompId;
    }

    public void setParentCompId(String parentCompId) {
        this.parentCompId = parentCompId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public int getUnderlingType() {
        return underlingType;
    }

    public void setUnderlingType(int underlingType) {
        this.underlingType = underlingType;
    }

    public String getEmpFieldId() {
        return empFieldId;
    }

    public void setEmpFieldId(String empFieldId) {
        this.empFieldId = empFieldId;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public int getDepart() {
        return depart;
    }

    public void setDepart(int depart) {
        this.depart = depart;
    }

    public int getIsFilter() {
        return isFilter;
    }

    public void setIsFilter(int isFilter) {
        this.isFilter = isFilter;
    }
}

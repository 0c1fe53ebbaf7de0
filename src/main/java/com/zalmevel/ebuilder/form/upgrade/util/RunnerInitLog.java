/*
 * Holds the progress of one run: an execute id, tenant and object totals, paging counters, a
 * success count, an error log, two flags, and the ids already initialized with the largest of
 * them. Apart from addSuccessInitObjIds, every member is a plain field with a getter and setter
 * that does no checking. addSuccessInitObjIds is the only method that changes two fields together:
 * it appends ids to the list and recomputes the maximum id from that list.
 */
package com.zalmevel.ebuilder.form.upgrade.util;

import com.zalmevel.common.base.entity.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RunnerInitLog extends BaseEntity {

    private Long executeId;

    private Integer tenantKeyTotal;

    private Integer curenIndex;

    private String javaPath;

    private Long objTotal;

    private Long successNum;

    private Integer totalPage;

    private Integer pageSize;

    private Integer currentPage;

    private String errorLog;

    private boolean findRepeatDataId;

    private boolean success;

    /**
     * Ids are kept as strings, but addSuccessInitObjIds parses every entry with Long.parseLong, so
     * any entry that is not a decimal long makes that call throw NumberFormatException.
     */
    private List<String> haveSuccessInitObjIds;

    /**
     * Only addSuccessInitObjIds derives this from the list; replacing the list through
     * setHaveSuccessInitObjIds leaves this value unchanged.
     */
    private Long haveSuccessInitMaxObjId;

    public Integer getTenantKeyTotal() {
        return tenantKeyTotal;
    }

    public void setTenantKeyTotal(Integer tenantKeyTotal) {
        this.tenantKeyTotal = tenantKeyTotal;
    }

    public Integer getCurenIndex() {
        return curenIndex;
    }

    public void setCurenIndex(Integer curenIndex) {
        this.curenIndex = curenIndex;
    }

    public Long getSuccessNum() {
        return successNum;
    }

    public void setSuccessNum(Long successNum) {
        this.successNum = successNum;
    }

    public Long getExecuteId() {
        return executeId;
    }

    public void setExecuteId(Long executeId) {
        this.executeId = executeId;
    }

    public String getJavaPath() {
        return javaPath;
    }

    public void setJavaPath(String javaPath) {
        this.javaPath = javaPath;
    }

    public Long getObjTotal() {
        return objTotal;
    }

    public void setObjTotal(Long objTotal) {
        this.objTotal = objTotal;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(Integer totalPage) {
        this.totalPage = totalPage;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public boolean isFindRepeatDataId() {
        return findRepeatDataId;
    }

    public void setFindRepeatDataId(boolean findRepeatDataId) {
        this.findRepeatDataId = findRepeatDataId;
    }

    public String getErrorLog() {
        return errorLog;
    }

    public void setErrorLog(String errorLog) {
        this.errorLog = errorLog;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<String> getHaveSuccessInitObjIds() {
        return haveSuccessInitObjIds;
    }

    public void setHaveSuccessInitObjIds(List<String> haveSuccessInitObjIds) {
        this.haveSuccessInitObjIds = haveSuccessInitObjIds;
    }

    /**
     * Creates the list on first use, and a null argument adds nothing. Because the target is a
     * List, an id already present is appended again. For example, with ["3","10"] and the argument
     * {"7"}, the list becomes ["3","10","7"] and the max stays 10.
     */
    public void addSuccessInitObjIds(Set<String> needUpdateIds) {
        if (haveSuccessInitObjIds == null) {
            haveSuccessInitObjIds = new ArrayList<>();
        }
        if (needUpdateIds != null) {
            haveSuccessInitObjIds.addAll(needUpdateIds);
        }
        // Scans the whole list on each call, so the cost grows with the list. If the list is still
        // empty, max() is absent and the previous max value is kept.
        haveSuccessInitObjIds.stream().mapToLong(Long::parseLong).max()
                .ifPresent(maxId -> this.setHaveSuccessInitMaxObjId(maxId));
    }


    public Long getHaveSuccessInitMaxObjId() {
        return haveSuccessInitMaxObjId;
    }

    public void setHaveSuccessInitMaxObjId(Long haveSuccessInitMaxObjId) {
        this.haveSuccessInitMaxObjId = haveSuccessInitMaxObjId;
    }
}

/*
 * Carries the input for asking whether listed data entries may be deleted. It holds a list id, the
 * entry ids as one string, a monitoring flag, a sub-form id and a free map of extra parameters,
 * each read and written through plain accessors with no checks.
 */
package com.zalmevel.ebuilder.form.data.dto;

import java.util.Map;

/**
 * @Description: 根据条目id获取是否可以删除入参
 */
public class GetCanDelDTO {

    /**
     * 列表ID
     */
    private Long listId;

    /**
     * 数据ids
     */
    private String dataIds;

    /**
     * 是否监控
     */
    private Integer isMonitor;

    /**
     * 额外参数
     */
    private Map<String, Object> otherParams;

    /**
     * 子表单ID
     */
    private String subFormId;

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    /**
     * The ids come as one string rather than a list, and nothing here splits them, so callers get
     * back exactly the string that was set.
     */
    public String getDataIds() {
        return dataIds;
    }

    public void setDataIds(String dataIds) {
        this.dataIds = dataIds;
    }

    public Integer getIsMonitor() {
        return isMonitor;
    }

    public void setIsMonitor(Integer isMonitor) {
        this.isMonitor = isMonitor;
    }

    /**
     * Returns the stored map itself, so changes a caller makes to it are seen by every other
     * holder of this object.
     */
    public Map<String, Object> getOtherParams() {
        return otherParams;
    }

    public void setOtherParams(Map<String, Object> otherParams) {
        this.otherParams = otherParams;
    }

    public String getSubFormId() {
        return subFormId;
    }

    public void setSubFormId(String subFormId) {
        this.subFormId = subFormId;
    }
}

/*
 * A serializable bean for one custom tab (group) of a list in personal settings: its id, owning
 * list id, name, display order and show flag. Jackson writes both Long ids as JSON strings through
 * ToStringSerializer.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;

/**
 * 个性化自定义分组设置实体
 */
public class ListPersonalTabEntity  implements Serializable {
    /**
     * 分组ID
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long tabId;
    /**
     * 列表ID
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long listId;
    /**
     * 分组名
     */
    private String tabName;
    /**
     * 显示顺序
     */
    private int dspOrder;
    /**
     * A primitive int, so an instance whose flag was never set, or a payload that omits it, reads
     * as 0 rather than null.
     */
    private int isShow;

    public Long getTabId() {
        return tabId;
    }

    public void setTabId(Long tabId) {
        this.tabId = tabId;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public int getDspOrder() {
        return dspOrder;
    }

    /**
     * dspOrder is also a primitive int and defaults to 0. Tabs that were never given an order
     * therefore share the value 0.
     */
    public void setDspOrder(int dspOrder) {
        this.dspOrder = dspOrder;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }
}

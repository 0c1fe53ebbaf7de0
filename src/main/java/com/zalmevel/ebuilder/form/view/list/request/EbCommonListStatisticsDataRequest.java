/*
 * Carries the ids that locate one list's statistics request, namely the list id, table uid, page
 * id and component id, plus an active flag.
 */
package com.zalmevel.ebuilder.form.view.list.request;

import java.io.Serializable;

/**
 * 列表统计数据请求参数
 */
public class EbCommonListStatisticsDataRequest implements Serializable {
    /**列表id*/
    private Long listId;

    /**表id*/
    private String tableuid;

    /**页面id*/
    private Long pageId;

    /**组件id*/
    private String compId;

    /**是否活跃*/
    private boolean active;

    public Long getListId() {
        return listId;
    }
    public void setListId(Long listId) {
        this.listId = listId;
    }
    public String getTableuid() {
        return tableuid;
    }
    public void setTableuid(String tableuid) {
        this.tableuid = tableuid;
    }

    /**
     * active is a primitive boolean, so it is false when never set; the get prefix is accepted by
     * both Jackson and JavaBeans as the accessor for active.
     */
    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }
}

/*
 * Holds one page group: its name and label id, owning app and module, display order, a page count
 * and the list of PageEntity records in it. All methods are plain accessors with no checks. The
 * count field is set on its own and is never derived from pageList.
 */
package com.zalmevel.ebuilder.common.module.page.entity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.enums.BelongModule;

import java.util.List;

public class PageGroupEntity extends BaseEntity {
    private String name;
    private String defaultName;
    /**
     * 分组名称国际化标签
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long nameLabelId;
    /**
     * 所属应用
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long appid;
    /**
     * 该分组下有多少页面
     */
    private int count;
    /**
     * 顺序
     */
    private int showOrder;
    /**
     * 页面列表
     */
    private List<PageEntity> pageList;

    /**
     * 所属模块
     */
    private BelongModule belongModule;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public Long getNameLabelId() {
        return nameLabelId;
    }

    public void setNameLabelId(Long nameLabelId) {
        this.nameLabelId = nameLabelId;
    }

    /**
     * Null until set, unlike PageEntity, whose appid starts at -1.
     */
    public Long getAppid() {
        return appid;
    }

    public void setAppid(Long appid) {
        this.appid = appid;
    }

    /**
     * Returned as stored; nothing here keeps it equal to pageList's size, so the two can differ.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Primitive int, so an unset order reads 0.
     */
    public int getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    public BelongModule getBelongModule() {
        return belongModule;
    }

    public void setBelongModule(BelongModule belongModule) {
        this.belongModule = belongModule;
    }

    /**
     * Null until setPageList runs. It returns the stored list itself, so a caller's edits change
     * this group.
     */
    public List<PageEntity> getPageList() {
        return pageList;
    }

    public void setPageList(List<PageEntity> pageList) {
        this.pageList = pageList;
    }
}

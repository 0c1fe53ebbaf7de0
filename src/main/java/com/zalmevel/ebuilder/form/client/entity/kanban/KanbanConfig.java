/*
 * Bundles the settings of one kanban view into a single serializable object: data set, grouping,
 * sort orders, search filter, card-move conditions and card display. Every section except dataset
 * starts as a fresh empty object, so its getter returns non-null unless a setter has stored null.
 * Getters hand out the stored instances themselves, so changes made through them, such as
 * KanbanGroupConfig.setGroup, alter this configuration directly.
 */
package com.zalmevel.ebuilder.form.client.entity.kanban;

import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KanbanConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    //数据集参数
    private KanbanDataSet dataset;
    //分组配置
    private KanbanGroupConfig group=new KanbanGroupConfig();
    //排序配置
    private List<KanbanViewOrder> orders=new ArrayList<>();
    //过滤配置
    private SearchFilterEntity filter=new SearchFilterEntity();
    //移动卡片配置
    private KanbanConditionConfig condition = new KanbanConditionConfig();
    //卡片信息设置
    private KanbanCard card = new KanbanCard();

    /**
     * Unlike the other sections this has no default and is null until set.
     */
    public KanbanDataSet getDataset() {
        return dataset;
    }

    public void setDataset(KanbanDataSet dataset) {
        this.dataset = dataset;
    }

    public KanbanGroupConfig getGroup() {
        return group;
    }

    public void setGroup(KanbanGroupConfig group) {
        this.group = group;
    }

    /**
     * Starts as an empty list; entries keep the order in which they were added.
     */
    public List<KanbanViewOrder> getOrders() {
        return orders;
    }

    public void setOrders(List<KanbanViewOrder> orders) {
        this.orders = orders;
    }

    public SearchFilterEntity getFilter() {
        return filter;
    }

    public void setFilter(SearchFilterEntity filter) {
        this.filter = filter;
    }

    public KanbanConditionConfig getCondition() {
        return condition;
    }

    public void setCondition(KanbanConditionConfig condition) {
        this.condition = condition;
    }

    public KanbanCard getCard() {
        return card;
    }

    public void setCard(KanbanCard card) {
        this.card = card;
    }
}

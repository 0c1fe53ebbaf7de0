/*
 * Multi-language form of the kanban view settings, with the same six sections. Grouping and filter
 * use their Mul variants, while dataset, orders, condition and card reuse the single-language
 * types. As in the single-language form, every section but dataset is pre-created, so its getter
 * is non-null until replaced.
 */
package com.zalmevel.ebuilder.form.client.entity.kanban;

import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntityMul;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询过滤配置多语言
 * group 需要另外配置
 */
public class KanbanConfigMul {
    private static final long serialVersionUID = 1L;
    //数据集参数
    private KanbanDataSet dataset;
    //分组配置
    private KanbanGroupConfigMul group=new KanbanGroupConfigMul();
    //排序配置
    private List<KanbanViewOrder> orders=new ArrayList<>();
    //过滤配置
    private SearchFilterEntityMul filter=new SearchFilterEntityMul();
    //移动卡片配置
    private KanbanConditionConfig condition = new KanbanConditionConfig();
    //卡片信息设置
    private KanbanCard card = new KanbanCard();

    public KanbanDataSet getDataset() {
        return dataset;
    }

    public void setDataset(KanbanDataSet dataset) {
        this.dataset = dataset;
    }

    /**
     * The returned KanbanGroupConfigMul starts both of its option pools as empty lists, so lookups
     * on a fresh instance find nothing rather than failing.
     */
    public KanbanGroupConfigMul getGroup() {
        return group;
    }

    public void setGroup(KanbanGroupConfigMul group) {
        this.group = group;
    }

    public List<KanbanViewOrder> getOrders() {
        return orders;
    }

    public void setOrders(List<KanbanViewOrder> orders) {
        this.orders = orders;
    }

    /**
     * Uses SearchFilterEntityMul instead of SearchFilterEntity, so values from the two forms
     * cannot be assigned to each other directly.
     */
    public SearchFilterEntityMul getFilter() {
        return filter;
    }

    public void setFilter(SearchFilterEntityMul filter) {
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

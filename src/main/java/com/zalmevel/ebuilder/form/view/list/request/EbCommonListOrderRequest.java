/*
 * Pairs a list id with its ListOrder entries; these two values match the listOrder and listId
 * arguments of the save methods in EbCommonListOrderService.
 */
package com.zalmevel.ebuilder.form.view.list.request;

import com.zalmevel.ebuilder.form.common.entity.list.ListOrder;

import io.swagger.annotations.ApiModel;

import java.util.List;

@ApiModel
public class EbCommonListOrderRequest {

    private List<ListOrder> listOrders;

    private Long listId;

    public List<ListOrder> getListOrders() {
        return listOrders;
    }

    public void setListOrders(List<ListOrder> listOrders) {
        this.listOrders = listOrders;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }
}

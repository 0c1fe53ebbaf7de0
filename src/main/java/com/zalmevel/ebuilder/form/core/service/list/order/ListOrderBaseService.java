package com.zalmevel.ebuilder.form.core.service.list.order;

import com.zalmevel.ebuilder.form.common.entity.list.ListOrder;

import java.util.List;

/**
 * Default sort settings (ebdf_list_order rows) of a view.
 */
public interface ListOrderBaseService {

    /** Sort settings of the view for the third-party flag (0 web, 1 mobile, 2 third party). */
    List<ListOrder> getListOrders(Long listId, String tenantKey, Integer thirdPartyFlag);

    /**
     * Inserts each order, filling a missing id, create time or delete type.
     */
    void addListOrders(List<ListOrder> listOrders);

    /**
     * Saves the order, always with a fresh update time.
     */
    void updateOrder(ListOrder listOrder);

    /** Soft-deletes the view's sort settings whose id is not in ids. */
    void deleteListOrderNotIn(List<String> ids, Long listId, Integer thirdPartyFlag, String tenantKey);
}

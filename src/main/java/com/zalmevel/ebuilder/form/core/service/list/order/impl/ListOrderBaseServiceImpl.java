/*
 * Forwards view sort settings to ListOrderBaseDao, filling in defaults before inserts and
 * refreshing the update time before updates.
 */
package com.zalmevel.ebuilder.form.core.service.list.order.impl;

import com.zalmevel.ebuilder.form.common.entity.list.ListOrder;
import com.zalmevel.ebuilder.form.core.dao.list.order.ListOrderBaseDao;
import com.zalmevel.ebuilder.form.core.service.list.order.ListOrderBaseService;
import com.zalmevel.common.distribution.genid.IdGenerator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.Date;
import java.util.List;

@Service
public class ListOrderBaseServiceImpl implements ListOrderBaseService {

    @Autowired
    private ListOrderBaseDao listOrderBaseDao;

    @Override
    public List<ListOrder> getListOrders(Long listId, String tenantKey, Integer thirdPartyFlag) {
        return listOrderBaseDao.getListOrders(listId, tenantKey, thirdPartyFlag);
    }

    @Override
    public void addListOrders(List<ListOrder> listOrders) {
        // A null list is ignored; each order is inserted with its own DAO call, so an empty list
        // does nothing.
        if (listOrders == null) {
            return;
        }
        for (ListOrder order : listOrders) {
            // An id, create time or delete type the caller set is kept; only nulls get a generated
            // id, the current time or 0.
            if (order.getId() == null) {
                order.setId(IdGenerator.generate());
            }
            if (order.getCreateTime() == null) {
                order.setCreateTime(new Date());
            }
            // The update time is always reset to now, even when the caller supplied one.
            order.setUpdateTime(new Date());
            if (order.getDeleteType() == null) {
                order.setDeleteType(0);
            }
            listOrderBaseDao.insertListOrder(order);
        }
    }

    @Override
    public void updateOrder(ListOrder listOrder) {
        // listOrder must not be null; its update time is replaced with now before the DAO call.
        listOrder.setUpdateTime(new Date());
        listOrderBaseDao.updateListOrder(listOrder);
    }

    @Override
    public void deleteListOrderNotIn(List<String> ids, Long listId, Integer thirdPartyFlag, String tenantKey) {
        listOrderBaseDao.deleteListOrderNotIn(ids, listId, thirdPartyFlag, tenantKey);
    }
}

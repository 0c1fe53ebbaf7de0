/*
 * Wraps the sort-order mapper and returns a list's orders with some entries dropped. System fields
 * are always kept. Any other order is kept only when FieldStaticUtils.getEbdfMultiSelect returns
 * false for its component key, derived type and single flag.
 */
package com.zalmevel.ebuilder.form.view.list.dao.list;

import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListOrder;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldStaticUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbCommonListOrderPublicDao {

    @Autowired
    private EbCommonListOrderDao ebCommonlistOrderDao;

    /**
     * Passes thirdPartyFlag 0, so callers of this overload get the same filtering as
     * getOrders(listId, tenantKey, 0).
     */
    @Deprecated
    public List<ListOrder> getOrders(Long listId, String tenantKey) {
        return getOrders(listId, tenantKey, 0);
    }

    public List<ListOrder> getOrders(Long listId, String tenantKey, int thirdPartyFlag) {
        List<ListOrder> orderList = ebCommonlistOrderDao.getOrders(listId, tenantKey, thirdPartyFlag);
        // A null from the mapper is treated as no orders, so the caller always receives a
        // non-null, possibly empty list.
        if (orderList == null) {
            orderList = new ArrayList<>();
        }
        //过滤多选类型字段，如果id是系统字段则不过滤
        List<ListOrder> result = new ArrayList<>();
        String type;
        for (ListOrder listOrder : orderList) {
            // The field id is turned into a String first, so system-field detection works on its
            // string form. A system field is added without its component key being examined.
            if (SystemFieldEnum.checkSystemField(Util.null2String(listOrder.getFieldId()))) {
                result.add(listOrder);
                continue;
            }
            // The type is derived from the component key and then passed along with that key and
            // the single flag. Example: given orders for a system field, a single-value field and
            // a multi-select field, the result holds the first two.
            type = ComponentKeyAndDesc.getType(listOrder.getComponentKey());
            if (!FieldStaticUtils.getEbdfMultiSelect(listOrder.getComponentKey(), type, listOrder.getSingle())) {
                result.add(listOrder);
            }
        }

        return result;
    }
}

/*
 * Adds an orderKey string to the inherited ViewOrder fields; QuickOrderButtonWithAction holds
 * these in viewOrderList.
 */
package com.zalmevel.ebuilder.form.base.entity.button;

import com.zalmevel.ebuilder.form.common.entity.advancedview.ViewOrder;

public class ButtonQuickOrderColumn extends ViewOrder {

    private String orderKey;

    public String getOrderKey() { return orderKey;
    }

    public void setOrderKey(String orderKey) {
        this.orderKey = orderKey;
    }


}

/*
 * Holds the sort orders of one view, with flags for a virtual form and for third party; viewType
 * is text here rather than an Integer.
 */
package com.zalmevel.ebuilder.form.base.request.viewlist;

import com.zalmevel.ebuilder.form.common.entity.advancedview.ViewOrder;
import java.util.List;

import lombok.Data;

@Data
public class ViewOrderRequest {

    private Boolean isVirtualForm;
    private Integer thirdPartyFlag;
    private Long viewId;
    private List<ViewOrder> viewOrders;
    private String viewType;
}

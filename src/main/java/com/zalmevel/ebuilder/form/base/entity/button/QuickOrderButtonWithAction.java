/*
 * Extends the button view with a list of sort columns, each a ViewOrder carrying an orderKey; the
 * list stays null until set.
 */
package com.zalmevel.ebuilder.form.base.entity.button;

import java.util.List;

public class QuickOrderButtonWithAction extends ButtonWithAction {

    private List<ButtonQuickOrderColumn> viewOrderList;

    public List<ButtonQuickOrderColumn> getViewOrderList() {
        return viewOrderList;
    }

    public void setViewOrderList(List<ButtonQuickOrderColumn> viewOrderList) {
        this.viewOrderList = viewOrderList;
    }
}

/*
 * Holds two view settings with defaults, not maximized and head style "default", and is
 * Serializable, so Java serialization can write it.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import java.io.Serializable;

public class ListPersonalConfigEntity implements Serializable {

    private boolean maximize = false;
    private String tableHeadStyle = "default";

    public boolean getMaximize() {
        return maximize;
    }

    public void setMaximize(boolean maximize) {
        this.maximize = maximize;
    }

    public String getTableHeadStyle() {
        return tableHeadStyle;
    }

    public void setTableHeadStyle(String tableHeadStyle) {
        this.tableHeadStyle = tableHeadStyle;
    }

}

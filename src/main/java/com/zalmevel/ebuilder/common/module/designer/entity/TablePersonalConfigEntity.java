package com.zalmevel.ebuilder.common.module.designer.entity;

import java.io.Serializable;

/**
 * Not mapped to a table; a plain serializable holder whose only setting defaults to false.
 */
public class TablePersonalConfigEntity implements Serializable {
    /**
     * 是否最大化
     */
    private boolean maximize;

    /**
     * Sets maximize to false explicitly, which matches the primitive default.
     */
    public TablePersonalConfigEntity() {
        this.maximize = false;
    }

    public boolean getMaximize() {
        return maximize;
    }

    public void setMaximize(boolean maximize) {
        this.maximize = maximize;
    }
}

/*
 * Wraps a single RollbackConfig reference in a serializable, deprecated holder; the field starts
 * null and is only read and replaced through its getter and setter.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import com.zalmevel.ebuilder.common.installer.config.RollbackConfig;

import java.io.Serializable;

/**
 * title: 配置详细
 */
@Deprecated
public class ExportConfigDetail implements Serializable {

    private static final long serialVersionUID = -3871736360098959613L;

    /**
     *回滚配置
     */
    private RollbackConfig rollbackConfig;

    public RollbackConfig getRollbackConfig() {
        return rollbackConfig;
    }

    public void setRollbackConfig(RollbackConfig rollbackConfig) {
        this.rollbackConfig = rollbackConfig;
    }
}

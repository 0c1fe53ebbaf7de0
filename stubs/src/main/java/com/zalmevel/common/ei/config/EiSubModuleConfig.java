/*
 * Stand-in for the platform export-import (ei) library: EiSubModuleConfig, written from its callers in this repository.
 */
package com.zalmevel.common.ei.config;

import lombok.Data;

import java.io.Serializable;

/**
 * A sub-module (child data of another ie type) of an export config.
 */
@Data
public class EiSubModuleConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String subTag;
    private String subTable;
    private String belongIeType;
}

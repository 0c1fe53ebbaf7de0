/*
 * Stand-in for the platform export-import (ei) library: CustomMappingInfo, written from its callers in this repository.
 */
package com.zalmevel.common.ei.bean;

import lombok.Data;

import java.io.Serializable;

/**
 * A custom value mapping of one row's column: current value to new value.
 */
@Data
public class CustomMappingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tableName;
    private String dataId;
    private String customField;
    private String currentValue;
    private String newValue;
}

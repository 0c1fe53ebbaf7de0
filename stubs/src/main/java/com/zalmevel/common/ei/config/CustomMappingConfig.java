/*
 * Stand-in for the platform export-import (ei) library: CustomMappingConfig, written from its callers in this repository.
 */
package com.zalmevel.common.ei.config;

import lombok.Data;

import java.io.Serializable;

/**
 * A column whose value is mapped to a custom value on import.
 */
@Data
public class CustomMappingConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tableName;
    private String targetField;
}

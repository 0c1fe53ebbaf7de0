/*
 * Stand-in for the platform export-import (ei) library: EiBindingColumnConfig, written from its callers in this repository.
 */
package com.zalmevel.common.ei.bean.binding.table.column;

import lombok.Data;

import java.io.Serializable;

/**
 * Binding rule of one column: how its value is handled (regenerate, replace, no update, remove) and when.
 */
@Data
public class EiBindingColumnConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String columnName;
    private String columnRuleEffectType;
    private String simpleHandleRule;
    private String simpleHandleValue;
    private String simpleHandleConstraints;
    private String simpleHandleConstraintsType;
}

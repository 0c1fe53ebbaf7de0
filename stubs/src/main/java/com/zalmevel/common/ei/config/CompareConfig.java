/*
 * Stand-in for the platform export-import (ei) library: CompareConfig, written from its callers in this repository.
 */
package com.zalmevel.common.ei.config;

import lombok.Data;

import java.io.Serializable;

/**
 * How source and target rows are compared.
 */
@Data
public class CompareConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String compareColumn;

    private String importMethod;
}

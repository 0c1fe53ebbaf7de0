/*
 * Stand-in for the platform export-import (ei) library: UpdateCompareConfig, written from its callers in this repository.
 */
package com.zalmevel.common.ei.config;

import lombok.Data;

import java.io.Serializable;

@Data
public class UpdateCompareConfig implements Serializable {

    private static final long serialVersionUID = 1L;
}

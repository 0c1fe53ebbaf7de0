/*
 * Stand-in for the platform export-import (ei) library: ExportConfig, written from its callers in this repository.
 */
package com.zalmevel.common.ei.config;

import lombok.Data;

import java.io.Serializable;

@Data
public class ExportConfig implements Serializable {

    private static final long serialVersionUID = 1L;
}

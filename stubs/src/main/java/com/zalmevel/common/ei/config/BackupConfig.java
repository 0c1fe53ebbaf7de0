/*
 * Stand-in for the platform export-import (ei) library: BackupConfig, written from its callers in this repository.
 */
package com.zalmevel.common.ei.config;

import lombok.Data;

import java.io.Serializable;

@Data
public class BackupConfig implements Serializable {

    private static final long serialVersionUID = 1L;
}

/*
 * Stand-in for the platform export-import (ei) library: EiBindingColumnConfig, written from its callers in this repository.
 */
package com.zalmevel.common.ei.bean.binding.table.column;

import lombok.Data;

import java.io.Serializable;

@Data
public class EiBindingColumnConfig implements Serializable {

    private static final long serialVersionUID = 1L;
}

/*
 * Stand-in for the platform export-import (ei) library: EiBindingTableConfig, written from its callers in this repository.
 */
package com.zalmevel.common.ei.bean.binding.table;

import lombok.Data;

import java.io.Serializable;

@Data
public class EiBindingTableConfig implements Serializable {

    private static final long serialVersionUID = 1L;
}

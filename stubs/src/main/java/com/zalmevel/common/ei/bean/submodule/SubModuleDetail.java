/*
 * Stand-in for the platform export-import (ei) library: SubModuleDetail, written from its callers in this repository.
 */
package com.zalmevel.common.ei.bean.submodule;

import lombok.Data;

import java.io.Serializable;

@Data
public class SubModuleDetail implements Serializable {

    private static final long serialVersionUID = 1L;
}

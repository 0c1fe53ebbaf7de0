/*
 * Stand-in for the platform export-import (ei) library: SubModuleDetail, written from its callers in this repository.
 */
package com.zalmevel.common.ei.bean.submodule;

import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The data of one sub-module found in an export: its group, main table and the main rows' keys.
 */
@Data
public class SubModuleDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupKey;
    private String mainEid;
    private String belongIeType;
    private List<Object> mainPkValues = new ArrayList<>();
}

/*
 * Stand-in for the platform export-import (ei) library: EiTableGroup, written from its callers in this repository.
 */
package com.zalmevel.common.ei.bean.submodule;

import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of tables exported as one sub-module: its main table and the others.
 */
@Data
public class EiTableGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupKey;
    private String mainEid;
    private List<String> eids = new ArrayList<>();
}

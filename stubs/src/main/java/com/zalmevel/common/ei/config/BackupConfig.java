/*
 * Stand-in for the platform export-import (ei) library: BackupConfig, written from its callers in this repository.
 */
package com.zalmevel.common.ei.config;

import com.zalmevel.common.ei.bean.EiSimpleConditionBean;
import lombok.Data;

import java.io.Serializable;

/**
 * How a table's rows are backed up on import.
 */
@Data
public class BackupConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String hasExport;
    private String midField;
    private EiSimpleConditionBean midFieldCondition;
    private String suffixField;
    private String updateSuffixField;
    private String updateDataDelete;
    private String sameTeamDefaultNull;
}

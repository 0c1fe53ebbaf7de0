/*
 * Stand-in for the platform export-import (ei) library: WhereContextService, written from its callers in this repository.
 */
package com.zalmevel.common.ei.strategy;

import com.zalmevel.common.ei.config.ExportConfigDetail;

/**
 * Optional strategy that rewrites a column of a generated where clause (e.g. wraps it in a function).
 */
public interface WhereContextService {

    String chooseStrategyExecuteGenField(ExportConfigDetail configDetail, String field);
}

/*
 * Stand-in for the platform export-import (ei) library: WhereContextService, written from its callers in this repository.
 */
package com.zalmevel.common.ei.strategy;

public interface WhereContextService {
}

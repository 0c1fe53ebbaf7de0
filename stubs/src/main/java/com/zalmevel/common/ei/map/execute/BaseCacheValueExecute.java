/*
 * Stand-in for the platform export-import (ei) library: BaseCacheValueExecute, written from its callers in this repository.
 */
package com.zalmevel.common.ei.map.execute;

public class BaseCacheValueExecute {
}

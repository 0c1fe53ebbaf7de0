/*
 * Stand-in for the platform export-import (ei) library: EiMapBuilder, written from its callers in this repository.
 */
package com.zalmevel.common.ei.map.core;

public class EiMapBuilder {
}

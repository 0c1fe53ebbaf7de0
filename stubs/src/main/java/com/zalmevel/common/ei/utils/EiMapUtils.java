/*
 * Stand-in for the platform export-import (ei) library: EiMapUtils, written from its callers in this repository.
 */
package com.zalmevel.common.ei.utils;

public class EiMapUtils {
}

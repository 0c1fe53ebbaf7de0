/*
 * Stand-in for the platform export-import (ei) library: ConfigParseUtil, written from its callers in this repository.
 */
package com.zalmevel.common.ei.config;

public class ConfigParseUtil {
}

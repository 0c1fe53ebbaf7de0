/*
 * Stand-in for the platform export-import (ei) library: FunctionEnum, written from its callers in this repository.
 */
package com.zalmevel.common.ei.enums;

public enum FunctionEnum {
}

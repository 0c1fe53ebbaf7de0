/*
 * Stand-in for the platform export-import (ei) library: EiConst, written from its callers in this repository.
 */
package com.zalmevel.common.ei.consts;

public class EiConst {
}

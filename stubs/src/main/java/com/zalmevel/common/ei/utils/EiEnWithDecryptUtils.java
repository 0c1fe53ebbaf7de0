/*
 * Stand-in for the platform export-import (ei) library: EiEnWithDecryptUtils, written from its callers in this repository.
 */
package com.zalmevel.common.ei.utils;

public class EiEnWithDecryptUtils {
}

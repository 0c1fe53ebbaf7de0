/*
 * Stand-in for the platform export-import (ei) library: ConstantUtil, written from its callers in this repository.
 */
package com.zalmevel.common.ei.utils;

/**
 * Supplies the value of an export-import constant (see {@link com.zalmevel.common.ei.enums.ConstantEnum}); a
 * service may provide one bean of it.
 */
public interface ConstantUtil {

    int getSystemeiConstant(String constantType);
}

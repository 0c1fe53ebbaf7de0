package com.zalmevel.ebuilder.common.packing.utils;

/**
 * The installer's async helpers ({@link com.zalmevel.ebuilder.common.installer.utils.AsyncUtil}), for packing.
 */
public class AsyncUtil extends com.zalmevel.ebuilder.common.installer.utils.AsyncUtil {
}

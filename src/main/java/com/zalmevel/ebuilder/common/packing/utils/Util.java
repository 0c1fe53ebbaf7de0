package com.zalmevel.ebuilder.common.packing.utils;

/**
 * The common {@link com.zalmevel.ebuilder.common.util.Util} helpers, for packing.
 */
public class Util extends com.zalmevel.ebuilder.common.util.Util {

    /**
     * Protected so the class can be extended; the static helpers are reached through it.
     */
    protected Util() {
    }
}

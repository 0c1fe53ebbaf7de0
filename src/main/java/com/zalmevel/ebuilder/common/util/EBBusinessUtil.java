package com.zalmevel.ebuilder.common.util;

/**
 * The e-builder business (space) ids.
 */
public class EBBusinessUtil {

    /** The business id of data that belongs to no particular business space. */
    public static final String DEFAULT_BUSINESS_ID = "0";

    private EBBusinessUtil() {
    }

    /**
     * Always the same constant, so callers may compare against DEFAULT_BUSINESS_ID directly.
     */
    public static String getDefaultBusinessId() {
        return DEFAULT_BUSINESS_ID;
    }
}

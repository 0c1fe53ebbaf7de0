/*
 * Module name constants for the app, page, designer, component and common areas; each string
 * equals its field name.
 */
package com.zalmevel.ebuilder.common.cache;

public class EBModuleKey {

    public static final String EBUILDER_APP = "EBUILDER_APP";
    public static final String EBUILDER_PAGE = "EBUILDER_PAGE";
    public static final String EBUILDER_DESIGNER = "EBUILDER_DESIGNER";
    public static final String EBUILDER_COMS = "EBUILDER_COMS";
    public static final String EBUILDER_COMMON = "EBUILDER_COMMON";
}

/*
 * Shared string constants naming the module id and the view, edit and delete permission
 * identifiers.
 */
package com.zalmevel.ebuilder.common.function.right;

public class DataRightConstant {
    public static final String MODULEID = "ebuilder";
    public static final String VIEW_PERMISSIONID = "ebdcomm_view";
    public static final String EDIT_PERMISSIONID = "ebdcomm_edit";
    public static final String DELETE_PERMISSIONID = "ebdcomm_delete";

}

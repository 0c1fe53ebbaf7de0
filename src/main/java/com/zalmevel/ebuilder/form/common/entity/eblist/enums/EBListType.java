package com.zalmevel.ebuilder.form.common.entity.eblist.enums;

/**
 * Kinds of list views.
 */
public enum EBListType {
    /**
     * There are no codes; a constant is known only by its name, with its casing as written.
     */
    NList,
    NListHide,
    ebBrowserList;
}

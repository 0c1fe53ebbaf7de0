package com.zalmevel.ebuilder.common.installer.common.enmus;

/**
 * Kinds of form views.
 */
public enum ViewTypeEnum {
    /**
     * The lower camel-case names serve as ids, so renaming a constant changes its id.
     */
    formView, tableView, advanceView;

    public String getId() {
        return name();
    }
}

package com.zalmevel.ebuilder.common.function.logger;

/**
 * Operations written to the e-builder operation log; the label is the operation's display name.
 */
public enum LogOperateType {
    view("view"),
    addGroup("add group"),
    editGroup("edit group"),
    deleteGroup("delete group"),
    addElement("add element"),
    editElement("edit element"),
    deleteElement("delete element"),
    editPortalPage("edit page");

    /**
     * Holds the display text itself, not a label id: editPortalPage shows "edit page".
     */
    private final String labelId;

    LogOperateType(String labelId) {
        this.labelId = labelId;
    }

    public String getLabelId() {
        return labelId;
    }
}

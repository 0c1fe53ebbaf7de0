package com.zalmevel.ebuilder.form.common.utils.button;

/**
 * Button types; the name is what button.button_type stores.
 */
public enum ButtonType {
    FORM_ADD, FORM_EDIT, FORM_SHOW, TABLE, CUSTOM, GOVERN, COPY, COPYURL, FOLLOW, MATTERFORWARD, EXTERNALSHARE,
    EXPORTPDF, GROUPCHAT, TODOBTN, LIKEBTN, PREVORNEXT, MESSAGERECEIVERSET, VIEWWORKFLOW, QUICKORDER, READ_STATE,
    SETTOP, KANBAN;

    /**
     * The same as name(), the stored value, so renaming a constant changes what matches stored
     * rows.
     */
    public String getName() {
        return name();
    }

    /**
     * Types whose buttons can show at the end of a list row.
     */
    public static ButtonType[] getLineEndButtonKey() {
        // Returns a new array on each call, so callers may change it freely.
        return new ButtonType[]{CUSTOM, FOLLOW, SETTOP, READ_STATE, TODOBTN, COPYURL};
    }
}

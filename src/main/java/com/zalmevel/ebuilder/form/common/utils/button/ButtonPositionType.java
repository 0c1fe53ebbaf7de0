package com.zalmevel.ebuilder.form.common.utils.button;

/**
 * Form pages a button can show on; the name keys the show position JSON.
 */
public enum ButtonPositionType {
    /**
     * Renaming a constant changes the JSON key, and stored positions stop matching.
     */
    add_form, show_form, edit_form
}

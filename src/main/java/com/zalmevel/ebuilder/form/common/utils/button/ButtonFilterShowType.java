package com.zalmevel.ebuilder.form.common.utils.button;

/**
 * How a list button asks for the data it acts on.
 */
public enum ButtonFilterShowType {
    /**
     * A dialog is the only way this enum offers.
     */
    DIALOG
}

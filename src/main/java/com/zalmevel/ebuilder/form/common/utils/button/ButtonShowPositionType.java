package com.zalmevel.ebuilder.form.common.utils.button;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a button shows in a list: top right (or its drop-down) or at the end of a row (or its drop-down).
 */
public enum ButtonShowPositionType {
    /**
     * LineEndDropDown starts in upper case, and its name() is the key that is used.
     */
    rightTop, rightTopDropDown, lineEnd, LineEndDropDown;

    /**
     * Returns a new list on each call, so a caller may change it without affecting others.
     */
    public static List<String> getRightTopKeys() {
        List<String> keys = new ArrayList<>();
        keys.add(rightTop.name());
        keys.add(rightTopDropDown.name());
        return keys;
    }

    public static List<String> getLineKeys() {
        List<String> keys = new ArrayList<>();
        keys.add(lineEnd.name());
        keys.add(LineEndDropDown.name());
        return keys;
    }
}

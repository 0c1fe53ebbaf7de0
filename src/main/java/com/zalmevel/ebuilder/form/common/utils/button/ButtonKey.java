package com.zalmevel.ebuilder.form.common.utils.button;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The keys of the system buttons (BUTTON_KEY) and those of them that a form page shows, with their names
 * (formSystemButton).
 */
public class ButtonKey {

    public static final List<String> BUTTON_KEY;

    public static final Map<String, String> formSystemButton;

    static {
        // Both lookups follow the declaration order of ButtonKeyEnum, so reordering constants
        // reorders them.
        List<String> keys = new ArrayList<>();
        for (ButtonKeyEnum value : ButtonKeyEnum.values()) {
            keys.add(value.name());
        }
        BUTTON_KEY = Collections.unmodifiableList(keys);
        Map<String, String> form = new LinkedHashMap<>();
        for (ButtonKeyEnum value : ButtonKeyEnum.values()) {
            ButtonType type = value.getButtonType();
            // List buttons (TABLE) and QUICKORDER are left out. Both results are unmodifiable, and
            // writes throw UnsupportedOperationException.
            if (type != ButtonType.TABLE && type != ButtonType.QUICKORDER) {
                form.put(value.name(), value.getDesc());
            }
        }
        formSystemButton = Collections.unmodifiableMap(form);
    }
}

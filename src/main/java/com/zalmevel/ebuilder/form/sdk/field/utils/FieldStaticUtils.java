package com.zalmevel.ebuilder.form.sdk.field.utils;

import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;

/**
 * Static questions about form fields.
 */
public class FieldStaticUtils {

    /**
     * Whether a field of this component holds several values: check boxes, multi selects, files and
     * images always do, radio boxes and selects never, other option/browser fields unless set single.
     */
    public static boolean getEbdfMultiSelect(String componentKey, String type, boolean single) {
        // A null key is never multi-select.
        if (componentKey == null) {
            return false;
        }
        switch (componentKey) {
            case "CheckBox":
            case "SelectMultiple":
            case "FileComponent":
            case "ImageComponent":
                return true;
            case "RadioBox":
            case "Select":
                return false;
            default:
                // Only keys ComponentKeyUtil counts as multi-select get here; the single flag can
                // only turn multi off.
                return ComponentKeyUtil.isDoMultiSelect(componentKey) && !single;
        }
    }

    public static boolean getEbdfMultiSelect(String componentKey, String type, Boolean single) {
        // A null flag counts as not single.
        return getEbdfMultiSelect(componentKey, type, Boolean.TRUE.equals(single));
    }

    public static boolean getEbdfMultiSelect(String componentKey, String type, String single) {
        // Only "1" or "true" in any case count as single; null, "0" and other text do not.
        return getEbdfMultiSelect(componentKey, type, "1".equals(single) || "true".equalsIgnoreCase(single));
    }
}

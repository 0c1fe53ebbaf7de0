package com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.enums;

/**
 * Layouts of a form: the form layout and page layouts.
 */
public enum LayoutTypeEnum {
    formLayout,
    pageLayout;

    /**
     * The layout type of the name (case ignored); null for an unknown name.
     */
    public static LayoutTypeEnum getLayoutType(String type) {
        for (LayoutTypeEnum e : values()) {
            if (e.name().equalsIgnoreCase(type)) {
                return e;
            }
        }
        return null;
    }
}

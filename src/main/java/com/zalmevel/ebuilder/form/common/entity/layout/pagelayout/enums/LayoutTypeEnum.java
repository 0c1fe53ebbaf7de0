package com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.enums;

/**
 * Layouts of a form: the form layout and page layouts.
 */
public enum LayoutTypeEnum {
    formLayout("表单布局"),
    pageLayout("页面布局");

    private final String i18LayoutName;

    LayoutTypeEnum(String i18LayoutName) {
        this.i18LayoutName = i18LayoutName;
    }

    /** The display name of the layout type. */
    public String getI18LayoutName() {
        return i18LayoutName;
    }

    /**
     * The layout type of the name (case ignored); null for an unknown name.
     */
    public static LayoutTypeEnum getLayoutType(String type) {
        for (LayoutTypeEnum e : values()) {
            // equalsIgnoreCase is false for null, so a null type returns null. "PAGELAYOUT"
            // matches pageLayout.
            if (e.name().equalsIgnoreCase(type)) {
                return e;
            }
        }
        return null;
    }
}

package com.zalmevel.ebuilder.form.core.dao.batch.enums;

/**
 * Export file layout: the form's saved style, or a custom template file.
 */
public enum ExportTemplateTypeEnum {
    style, custom;

    /** The constant of the name, or null. */
    public static ExportTemplateTypeEnum get(String name) {
        // Case-sensitive. A null or unknown name gives null, where valueOf would throw.
        for (ExportTemplateTypeEnum e : values()) {
            if (e.name().equals(name)) {
                return e;
            }
        }
        return null;
    }
}

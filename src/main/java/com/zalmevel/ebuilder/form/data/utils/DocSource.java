/*
 * String constants that name where a document comes from: form, comment or relation.
 */
package com.zalmevel.ebuilder.form.data.utils;

public class DocSource {
    public static final String EBUILDER_FORM = "form";
    public static final String EBUILDER_COMMENT = "comment";
    public static final String EBUILDER_RELATION = "relation";
}

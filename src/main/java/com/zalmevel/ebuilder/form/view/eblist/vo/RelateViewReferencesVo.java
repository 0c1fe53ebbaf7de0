package com.zalmevel.ebuilder.form.view.eblist.vo;

import lombok.Data;

@Data
public class RelateViewReferencesVo {
    /** The title of the field that refers to the view. */
    private String referenceField;

    private String referenceLocation;

    private String link;

    /**
     * id is text here, not a number; equals compares all four fields.
     */
    private String id;
}

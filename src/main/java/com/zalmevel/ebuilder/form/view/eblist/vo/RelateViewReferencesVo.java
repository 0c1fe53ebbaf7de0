package com.zalmevel.ebuilder.form.view.eblist.vo;

import lombok.Data;

@Data
public class RelateViewReferencesVo {
    // AUTOFILLED
    private String referenceLocation;

    private String link;
}

package com.zalmevel.ebuilder.form.view.eblist.vo;

import lombok.Data;

@Data
public class RelateViewReferencesVo {
    private String referenceLocation;

    private String link;

    private String id;
}

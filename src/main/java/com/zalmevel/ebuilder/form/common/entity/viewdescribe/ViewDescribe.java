package com.zalmevel.ebuilder.form.common.entity.viewdescribe;

import lombok.Data;

@Data
public class ViewDescribe {
    // AUTOFILLED
    private Long id;

    private Long viewDescribeLabelId;

    private Long viewId;

    private String describe;
}

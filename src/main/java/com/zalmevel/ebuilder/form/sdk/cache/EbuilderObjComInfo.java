package com.zalmevel.ebuilder.form.sdk.cache;

import lombok.Data;

@Data
public class EbuilderObjComInfo {
    // AUTOFILLED
    private String tableType;

    private Long formId;

    private Long id;

    private String objType;

    private String cid;
}

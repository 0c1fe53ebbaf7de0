package com.zalmevel.ebuilder.form.apprun.request;

import lombok.Data;

@Data
public class EbuilderAuthFlowMessageSetVo {
    // AUTOFILLED
    private Long objId;

    private String menuType;

    private String allowSet;

    private String objName;
}

package com.zalmevel.ebuilder.form.view.apprun.vo;

import lombok.Data;

@Data
public class EbCommonViewTpaMenuSetVO {
    private Integer thirdPartyFlag;

    private Long relId;

    private Long viewId;

    private String allowSet;

    /**
     * Lombok names this getter getIsSystem, as the field is a boxed Boolean.
     */
    private Boolean isSystem;

    private String type;

    private String viewType;
}

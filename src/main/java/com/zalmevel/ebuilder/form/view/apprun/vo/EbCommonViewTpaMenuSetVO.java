package com.zalmevel.ebuilder.form.view.apprun.vo;

import lombok.Data;

@Data
public class EbCommonViewTpaMenuSetVO {
    /**
     * Wrapper types throughout, so a field the request leaves out stays null rather than 0 or
     * false.
     */
    private Integer thirdPartyFlag;

    private Long relId;

    private Long viewId;

    /** An Integer as the config row's allowSet, so that saveOrUpdateAllow copies it onto the row (BeanUtils skips a String). */
    private Integer allowSet;

    private Boolean isSystem;

    private String type;

    private String viewType;
}

package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;

@Data
public class ListGroupEntity {
    // AUTOFILLED
    private Long fieldId;

    private Long showNameLabelId;

    private Long groupField;

    private String componentKey;

    private Long id;

    private FilterDefaultSetEntity listFilterDefaultSets;

    private String showName;

    private String multiSelect;

    private Integer enableShowCountNum;

    private Integer showCountNumType;

    private String enableShowCountNumLimit;

    private String optionOrderConfig;
}

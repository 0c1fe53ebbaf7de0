/*
 * Holds one group filter: field and group field ids, component key, show name and label, default
 * settings, and the multi-select, count-display and option-order settings; Lombok adds accessors.
 */
package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;

@Data
public class ListGroupEntity {
    private Long fieldId;

    private Long showNameLabelId;

    private Long groupField;

    private String componentKey;

    private Long id;

    private FilterDefaultSetEntity listFilterDefaultSets;

    private String showName;

    private Boolean multiSelect;

    private Integer enableShowCountNum;

    private ShowCountNumType showCountNumType;

    private Integer enableShowCountNumLimit;

    private String optionOrderConfig;
}

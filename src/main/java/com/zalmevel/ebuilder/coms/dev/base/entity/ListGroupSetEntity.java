package com.zalmevel.ebuilder.coms.dev.base.entity;

import lombok.Data;

/** One tab (option) of a list's group bar: the "all" tab, the "no group" tab or a field option. */
@Data
public class ListGroupSetEntity {

    private Long id;

    private Long groupId;

    private String optionId;

    private String optionName;

    /**
     * Boolean, not boolean, so null here is distinct from false. showOrder defaults to 0.
     */
    private Boolean isShow;

    private Boolean isChecked;

    private int showOrder;
}

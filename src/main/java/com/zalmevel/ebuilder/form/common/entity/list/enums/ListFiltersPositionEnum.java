package com.zalmevel.ebuilder.form.common.entity.list.enums;

/**
 * Where a list filter shows: on top of the list or in the drop-down.
 */
public enum ListFiltersPositionEnum {
    Top("top"),
    DropDown("dropDown");

    /**
     * The id differs from the constant name in case: Top has the id "top".
     */
    private final String id;

    ListFiltersPositionEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

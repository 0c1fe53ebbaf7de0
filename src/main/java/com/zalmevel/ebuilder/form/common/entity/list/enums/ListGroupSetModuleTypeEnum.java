package com.zalmevel.ebuilder.form.common.entity.list.enums;

/**
 * Module that a list group set belongs to; the description is what module_type stores.
 */
public enum ListGroupSetModuleTypeEnum {
    GROUP("group"),
    GROUP_CUSTOM("groupCustom");

    /**
     * GROUP_CUSTOM's description is "groupCustom", not its name, so name() cannot stand in for it.
     */
    private final String description;

    ListGroupSetModuleTypeEnum(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}

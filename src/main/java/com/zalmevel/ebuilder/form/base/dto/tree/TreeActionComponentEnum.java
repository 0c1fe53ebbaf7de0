/*
 * Maps a component name string to one of two constants, TREE or FORM, matching the name without
 * regard to case.
 */
package com.zalmevel.ebuilder.form.base.dto.tree;

public enum TreeActionComponentEnum {
    TREE("Tree"),
    FORM("Form");

    private String name;

    private TreeActionComponentEnum(String name){
        this.name = name;
    }

    /**
     * Starts from FORM and keeps it when no constant matches, including for null input, since
     * equalsIgnoreCase returns false for null; for example "tree" gives TREE and "grid" gives
     * FORM.
     */
    public static TreeActionComponentEnum getComponentEnum(String item){
        TreeActionComponentEnum componentEnum = FORM;
        for (TreeActionComponentEnum itemEnum : TreeActionComponentEnum.values()) {
            if (itemEnum.name.equalsIgnoreCase(item)) {
                componentEnum = itemEnum;
                break;
            }
        }
        return componentEnum;
    }
}

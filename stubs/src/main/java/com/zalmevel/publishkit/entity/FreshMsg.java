// Stand-in for the publish kit (independent deployment of published apps): messages of an app refresh (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.entity;

public enum FreshMsg {
    entityNotExit("referenced entity does not exist: ");

    private final String desc;

    FreshMsg(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}

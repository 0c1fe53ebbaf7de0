// Stand-in for the publish kit (independent deployment of published apps): messages of an app refresh (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.entity;

public enum FreshMsg {
    entityNotExit("referenced entity does not exist: "),
    urlNeedUpdate("the address must be updated by hand: "),
    appIdIsNull("the app id is empty");

    private final String desc;

    FreshMsg(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    /** The message for a user of a tenant (one language here, so the same for everyone). */
    public String getDesc(Long employeeId, String tenantKey) {
        return desc;
    }
}

// Stand-in for the message-centre server's module names (not in this repository); members as the parts use them.
package com.zalmevel.mc.api.entity;

/** The modules that send messages: a numeric code and the module name of the instant-messaging server. */
public enum MessageModule {
    ESB(1, "esb"),
    EBUILDER(2, "ebuilder");

    private final int code;
    private final String yqModule;

    MessageModule(int code, String yqModule) {
        this.code = code;
        this.yqModule = yqModule;
    }

    public int getCode() {
        return code;
    }

    public String getYqModule() {
        return yqModule;
    }
}

// Stand-in for the message-centre server's module names (not in this repository); members as the parts use them.
package com.zalmevel.mc.api.entity;

public enum MessageModule {
    ESB
}

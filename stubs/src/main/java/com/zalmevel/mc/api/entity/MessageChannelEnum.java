// Stand-in for MessageChannelEnum of the message-center server (not in this repository); members as the parts use them.
package com.zalmevel.mc.api.entity;

public enum MessageChannelEnum {
    CLOUD_BRIDGE, IM;
}

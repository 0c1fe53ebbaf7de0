// Stand-in for the message-centre server's event names (not in this repository); members as the parts use them.
package com.zalmevel.mc.api.entity;

public enum MessageEvent {
    NOTIFY
}

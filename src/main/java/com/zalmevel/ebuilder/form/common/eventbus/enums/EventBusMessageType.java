package com.zalmevel.ebuilder.form.common.eventbus.enums;

/**
 * What happened to the object a message is about.
 */
public enum EventBusMessageType {
    /**
     * One set of kinds shared by every module's messages.
     */
    add, update, remove, sync
}

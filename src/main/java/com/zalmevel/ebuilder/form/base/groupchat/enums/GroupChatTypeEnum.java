/*
 * Three chat kinds declared in this order, which ordinal() and values() follow.
 */
package com.zalmevel.ebuilder.form.base.groupchat.enums;

public enum GroupChatTypeEnum {
    IM, EBRIDGE, IMOREBRIDGE;
}

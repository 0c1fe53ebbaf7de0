// Stand-in for the message-centre server's event names (not in this repository); members as the parts use them.
package com.zalmevel.mc.api.entity;

/** The events a message is sent for: a code, a description and the key of its translated name. */
public enum MessageEvent {
    NOTIFY(0, "notify", "mc_event_notify"),
    FEEDBACK(1, "feedback", "mc_event_feedback"),
    EDIT_FEEDBACK(2, "edit feedback", "mc_event_edit_feedback"),
    AT(3, "mentioned", "mc_event_at"),
    EDIT_AT(4, "mentioned in an edit", "mc_event_edit_at"),
    REPLY(5, "reply", "mc_event_reply"),
    SHARE_APPLY(6, "share request", "mc_event_share_apply"),
    REMINDER_OF_INSUFFICIENT_FORM_DATA_USAGE(7, "form data usage running out", "mc_event_form_data_usage");

    private final int code;
    private final String desc;
    private final String i18nKey;

    MessageEvent(int code, String desc, String i18nKey) {
        this.code = code;
        this.desc = desc;
        this.i18nKey = i18nKey;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getI18nKey() {
        return i18nKey;
    }
}

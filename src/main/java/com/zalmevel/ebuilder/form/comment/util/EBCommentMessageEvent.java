/*
 * Mirrors five message events from MessageEvent for comment notifications, copying each one's
 * code, description and i18n key into a local constant so events can be looked up by numeric code.
 */
package com.zalmevel.ebuilder.form.comment.util;

import com.zalmevel.mc.api.entity.MessageEvent;

/**
 * 评论消息事件枚举
 */
public enum EBCommentMessageEvent {

    /**
     * Each constant reads its values from the MessageEvent constant of the same name, so codes and
     * keys stay in step with that enum.
     */
    FEEDBACK(MessageEvent.FEEDBACK.getCode(), MessageEvent.FEEDBACK.getDesc(), MessageEvent.FEEDBACK.getI18nKey()),
    EDIT_FEEDBACK(MessageEvent.EDIT_FEEDBACK.getCode(), MessageEvent.EDIT_FEEDBACK.getDesc(), MessageEvent.EDIT_FEEDBACK.getI18nKey()),
    AT(MessageEvent.AT.getCode(), MessageEvent.AT.getDesc(), MessageEvent.AT.getI18nKey()),
    EDIT_AT(MessageEvent.EDIT_AT.getCode(), MessageEvent.EDIT_AT.getDesc(), MessageEvent.EDIT_AT.getI18nKey()),
    REPLY(MessageEvent.REPLY.getCode(), MessageEvent.REPLY.getDesc(), MessageEvent.REPLY.getI18nKey());

    private final int code;
    private final String desc;
    private final String i18nKey;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getI18nKey() {
        return i18nKey;
    }

    EBCommentMessageEvent(int code, String desc, String i18nKey) {
        this.code = code;
        this.desc = desc;
        this.i18nKey = i18nKey;
    }

    /**
     * Scans the constants in declaration order and returns the first one whose code matches.
     */
    public static EBCommentMessageEvent find(int code) {
        EBCommentMessageEvent[] values = values();
        for (EBCommentMessageEvent value : values) {
            if (value.code == code) {
                return value;
            }
        }
        // An unknown code gives null rather than an exception, so callers must check the result.
        return null;
    }

}

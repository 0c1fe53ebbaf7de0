/*
 * The base chat reply on ChatMessage: refresh and token-warning flags, the request message id, and
 * the request that caused it.
 */
package com.zalmevel.ebuilder.form.entity.ai;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ChatMessageResponse extends ChatMessage{


    /**
     * 是否可以重新刷新回答
     */
    private boolean refresh;
    /**
     * 此次请求
     */
    @JsonIgnore
    private ChatMessageRequest chatMessageRequest;
    /**
     * 本次提问的消息Id，用于保存回复内容时定位提问消息使用
     */
    private Long requestMsgId;

    /**
     * token长度超限警告
     */
    private boolean tokenLongWarning;

}

package com.zalmevel.ebuilder.form.entity.ai;

import lombok.Data;

/**
 * A chat request to the AI assistant: the ability asked for, whether it is a system request, and
 * the chat session.
 */
@Data
public class ChatMessageRequest {

    private String ability;

    /**
     * A primitive boolean: false unless set, read through isSystem.
     */
    private boolean system;

    private String sessionId;
}

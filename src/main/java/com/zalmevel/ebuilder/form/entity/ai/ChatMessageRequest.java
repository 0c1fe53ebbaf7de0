package com.zalmevel.ebuilder.form.entity.ai;

import lombok.Data;

@Data
public class ChatMessageRequest {
    private String ability;

    private boolean system;
}

/*
 * Holds the socket message mode read from packing.socket.mode, and getMode returns "mq" when the
 * field is null.
 */
package com.zalmevel.ebuilder.common.packing.common.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * socket消息模式配置
 */
@Configuration
public class PackingSocketModeConfig {

    /**
     * Unlike the sibling config classes, this placeholder has no default, so the property must
     * resolve for injection to succeed.
     */
    @Value("${packing.socket.mode}")
    private String mode;

    public String getMode() {
        if (mode == null) {
            //默认使用MQ消息模式
            return "mq";
        }
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}

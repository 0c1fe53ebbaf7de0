// Stand-in for the message-centre server's message rule (not in this repository); members as the parts use them.
package com.zalmevel.mc.api.entity;

import lombok.Data;

@Data
public class CreateRuleEntity {
    private UserEntity user;
    private MessageModule module;
    private MessageEvent event;
    private String businessId;
    private String config;
}

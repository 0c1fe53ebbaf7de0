// Stand-in for SendMessageEntity of the message-center server (not in this repository); members as the parts use them.
package com.zalmevel.mc.api.entity;

import lombok.Data;
import com.zalmevel.mc.api.entity.im.ImComponentEntity;
import java.util.List;
import java.util.Set;

@Data
public class SendMessageEntity {
    private UserEntity sender;
    private List<UserEntity> receivers;
    private String text;
    private I18nEntity i18n;
    private Entity entity;
    private Set<MessageChannelEnum> channels;
    private List<ImComponentEntity> buttons;
    private MessageEvent event;
    private EmailEntity emailInfo;
    /** The module that sends the message. */
    private MessageModule module;
}

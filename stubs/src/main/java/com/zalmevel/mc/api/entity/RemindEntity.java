// Stand-in for RemindEntity of the message-center server (not in this repository); members as the parts use them.
package com.zalmevel.mc.api.entity;

import lombok.Data;
import java.util.Set;

@Data
public class RemindEntity {
    private String module;
    private Long employeeId;
    private String entityId;
    private Set<MessageChannelEnum> channels;
}

package com.zalmevel.ebuilder.form.common.eventbus.message;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.teams.security.user.User;

@Data
public class ViewListEventBusMessage {
    private EventBusMessageType type;

    private Long viewId;

    /**
     * viewType is a free string, not an enum.
     */
    private String viewType;

    private User user;
}

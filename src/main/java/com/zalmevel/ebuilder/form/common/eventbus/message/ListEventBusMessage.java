package com.zalmevel.ebuilder.form.common.eventbus.message;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.teams.security.user.User;
import java.util.List;

@Data
public class ListEventBusMessage {
    private EventBusMessageType type;

    private List list;

    private User user;

    private List originList;
}

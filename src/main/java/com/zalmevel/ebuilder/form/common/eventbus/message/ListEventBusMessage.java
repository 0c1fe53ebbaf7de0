package com.zalmevel.ebuilder.form.common.eventbus.message;

import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.teams.security.user.User;
import lombok.Data;

/**
 * A list (view) was added, updated or removed; originList is the list before the change.
 */
@Data
public class ListEventBusMessage {

    private EventBusMessageType type;

    /**
     * This List is the form's list entity, not java.util.List, as the import shows.
     */
    private List list;

    private User user;

    private List originList;
}

package com.zalmevel.ebuilder.form.common.eventbus.message;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.teams.security.user.User;
import java.util.List;

@Data
public class SyncFieldsEventBusMessage {
    private Long objId;

    private User user;

    private Long formId;

    /**
     * Ids are strings, like the data ids of DataChangeEventBusMessage; any list is null until set.
     */
    private List<String> deletedFieldIds;

    private List<String> newFieldIds;

    private List<String> updateFieldIds;

    private EventBusMessageType type;
}

package com.zalmevel.ebuilder.form.common.eventbus.message;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import java.util.List;

@Data
public class ListEventBusMessage {
    // AUTOFILLED
    private EventBusMessageType type;

    private List list;

    private String user;

    private List originList;
}

package com.zalmevel.ebuilder.form.common.eventbus.message;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;

@Data
public class ViewListEventBusMessage {
    // AUTOFILLED
    private EventBusMessageType type;

    private Long viewId;

    private String viewType;
}

package com.zalmevel.ebuilder.form.common.eventbus.message;

import lombok.Data;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;

@Data
public class AppEventBusMessage {
    // AUTOFILLED
    private EventBusMessageType type;

    private AppEntity app;
}

package com.zalmevel.ebuilder.form.common.eventbus.enums;

import lombok.Data;

@Data
public class EventBusMessageType {
    // AUTOFILLED

}

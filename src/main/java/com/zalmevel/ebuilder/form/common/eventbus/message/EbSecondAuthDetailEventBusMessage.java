package com.zalmevel.ebuilder.form.common.eventbus.message;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;

@Data
public class EbSecondAuthDetailEventBusMessage {
    private EventBusMessageType type;

    private String detailEntity;
}

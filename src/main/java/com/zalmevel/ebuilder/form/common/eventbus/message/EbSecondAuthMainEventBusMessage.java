package com.zalmevel.ebuilder.form.common.eventbus.message;

import lombok.Data;

@Data
public class EbSecondAuthMainEventBusMessage {
    // AUTOFILLED
    private String mainEntity;
}

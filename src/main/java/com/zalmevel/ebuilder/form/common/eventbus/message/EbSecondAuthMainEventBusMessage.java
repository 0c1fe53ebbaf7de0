package com.zalmevel.ebuilder.form.common.eventbus.message;

import lombok.Data;

@Data
public class EbSecondAuthMainEventBusMessage {
    private String mainEntity;
}

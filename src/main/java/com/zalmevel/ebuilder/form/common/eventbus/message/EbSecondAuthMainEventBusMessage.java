package com.zalmevel.ebuilder.form.common.eventbus.message;

import com.zalmevel.ebuilder.form.common.entity.datasecurity.secondauth.EbSecondAuthMainEntity;
import lombok.Data;

@Data
public class EbSecondAuthMainEventBusMessage {
    /**
     * No type field: the message carries only the main entity.
     */
    private EbSecondAuthMainEntity mainEntity;
}

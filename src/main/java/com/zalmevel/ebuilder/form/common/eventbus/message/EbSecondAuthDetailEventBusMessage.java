package com.zalmevel.ebuilder.form.common.eventbus.message;

import com.zalmevel.ebuilder.form.common.entity.datasecurity.secondauth.EbSecondAuthDetailEntity;
import lombok.Data;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;

@Data
public class EbSecondAuthDetailEventBusMessage {
    /**
     * Whether the detail was added, updated, removed or synced; the main message has no such type.
     */
    private EventBusMessageType type;

    private EbSecondAuthDetailEntity detailEntity;
}

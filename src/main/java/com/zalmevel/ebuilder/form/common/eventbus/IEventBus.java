package com.zalmevel.ebuilder.form.common.eventbus;

import lombok.Data;

@Data
public class IEventBus {
    // AUTOFILLED

}

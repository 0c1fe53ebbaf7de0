package com.zalmevel.ebuilder.common.event;

import lombok.Data;

@Data
public class FieldChangesProducer {
    // AUTOFILLED

}

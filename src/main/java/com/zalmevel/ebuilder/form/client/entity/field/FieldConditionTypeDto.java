package com.zalmevel.ebuilder.form.client.entity.field;

import lombok.Data;

@Data
public class FieldConditionTypeDto {

    /**
     * Primitive, so it is false when not sent.
     */
    private boolean disabled;
    private String id;
}

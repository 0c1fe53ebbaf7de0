package com.zalmevel.ebuilder.form.client.entity.field;

import com.fasterxml.jackson.annotation.JsonCreator;
import lombok.Data;

@Data
public class FieldConditionTypeDto {

    private boolean disabled;
    private String id;

    /**
     * Jackson binds JSON objects through this and the setters. A bare string goes to the
     * constructor below, which leaves disabled false.
     */
    public FieldConditionTypeDto() {
    }

    /** A condition type written as its id alone (a FilterConditionTypeEnum as JSON writes it, in a field's info map). */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public FieldConditionTypeDto(String id) {
        this.id = id;
    }
}

package com.zalmevel.ebuilder.form.client.service.permission.batchpermission;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Something a batch authorization grants rights on: its id and name.
 */
@Data
@NoArgsConstructor
public class BatchAuthObject {

    /**
     * Jackson writes the id as a JSON string, so digits beyond 2^53 aren't rounded as they would
     * be in a JavaScript number.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;
    private String name;

    /**
     * Same as an all-args constructor in field order, next to the no-args one.
     */
    public BatchAuthObject(Long id, String name) {
        this.id = id;
        this.name = name;
    }
}

/*
 * Holds a single Long id with Lombok accessors.
 */
package com.zalmevel.ebuilder.form.entity.comment;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;

@Data
public class UploadDirectoryDTO {

    /**
     * Serialized as a JSON string so ids above 2^53 keep their exact value in JavaScript.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;
}

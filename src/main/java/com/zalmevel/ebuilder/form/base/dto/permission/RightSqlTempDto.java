/*
 * Holds one SQL template record with its id, app id, name, content, an edit flag and usage data.
 * Lombok's @Data generates the accessors, equals, hashCode and toString.
 */
package com.zalmevel.ebuilder.form.base.dto.permission;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;

/**
 * @Description sql模板
 */
@Data
public class RightSqlTempDto {
    /**
     * ToStringSerializer writes the Long as a JSON string, so ids above 2^53 keep every digit for
     * JavaScript readers.
     */
    @JsonSerialize(
            using = ToStringSerializer.class
    )
    private Long id;
    @JsonSerialize(
            using = ToStringSerializer.class
    )
    private Long appId;
    private Object sqlName;
    private String sqlContent;
    private boolean canEdit = false;
    private boolean isUsed = false;
    /**
     * Starts at 0 and isUsed starts false; nothing here keeps them in agreement.
     */
    private int usedNum = 0;
}

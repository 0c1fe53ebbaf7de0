/*
 * Describes one object that uses a SQL template: its id and name, the creation time as text, the
 * creator's id and name, and a use count. Lombok's @Data generates the accessors.
 */
package com.zalmevel.ebuilder.form.base.dto.permission;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;

/**
 * @Description SQL模板被使用情况模板
 */
@Data
public class RightSqlTempUsedVO {
    @JsonSerialize(
            using = ToStringSerializer.class
    )
    private Long objId;
    private String objName;
    private String createTime;
    /**
     * Like objId, the creator id is written to JSON as a string, not a number.
     */
    @JsonSerialize(
            using = ToStringSerializer.class
    )
    private Long creator;
    private String creatorName;
    /**
     * Starts at 0 until set.
     */
    private int usedCount = 0;
}

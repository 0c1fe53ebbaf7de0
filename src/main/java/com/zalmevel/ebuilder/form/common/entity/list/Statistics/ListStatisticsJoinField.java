package com.zalmevel.ebuilder.form.common.entity.list.Statistics;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;

@Data
public class ListStatisticsJoinField extends EBBaseEntity {
    /** The ids of the two fields joined (this form's and the joined form's). */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long field1;

    /**
     * Written to JSON as a string, like field1, so large ids keep all their digits in JavaScript.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long field2;

    private Long statisticsId;
}

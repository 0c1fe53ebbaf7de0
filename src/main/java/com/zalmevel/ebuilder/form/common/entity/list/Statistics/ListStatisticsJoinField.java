package com.zalmevel.ebuilder.form.common.entity.list.Statistics;

import lombok.Data;

@Data
public class ListStatisticsJoinField {
    // AUTOFILLED
    private String field1;

    private String field2;
}

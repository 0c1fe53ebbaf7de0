package com.zalmevel.ebuilder.form.common.entity.list.Statistics;

import lombok.Data;

@Data
public class ListStatisticsJoinField {
    private String field1;

    private String field2;

    private Long statisticsId;
}

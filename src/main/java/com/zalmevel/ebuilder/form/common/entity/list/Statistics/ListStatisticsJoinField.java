package com.zalmevel.ebuilder.form.common.entity.list.Statistics;

import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;

@Data
public class ListStatisticsJoinField extends EBBaseEntity {
    private String field1;

    private String field2;

    private Long statisticsId;
}

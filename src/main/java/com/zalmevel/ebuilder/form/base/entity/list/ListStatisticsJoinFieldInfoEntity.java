package com.zalmevel.ebuilder.form.base.entity.list;

import lombok.Data;

@Data
public class ListStatisticsJoinFieldInfoEntity {

    private String field1;
    private String field2;
}

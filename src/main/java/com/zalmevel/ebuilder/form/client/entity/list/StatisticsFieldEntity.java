package com.zalmevel.ebuilder.form.client.entity.list;

import java.util.Map;

import lombok.Data;

@Data
public class StatisticsFieldEntity {
    private Map<String, String> field;

    private String statisticsType;
}

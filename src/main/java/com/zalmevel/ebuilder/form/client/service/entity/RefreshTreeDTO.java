package com.zalmevel.ebuilder.form.client.service.entity;

import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import lombok.Data;

@Data
public class RefreshTreeDTO {

    private String conditionMap;
    private ConditionTreeDto conditionTreeDto;
    private Integer isOverrideFilter;
}

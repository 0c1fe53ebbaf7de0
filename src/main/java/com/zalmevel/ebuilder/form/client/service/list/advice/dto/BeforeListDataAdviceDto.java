package com.zalmevel.ebuilder.form.client.service.list.advice.dto;

import lombok.Data;

@Data
public class BeforeListDataAdviceDto {
    private String adviceBeanName;

    private String sql;
}

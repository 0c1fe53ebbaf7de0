package com.zalmevel.ebuilder.form.data.dto;

import lombok.Data;

@Data
public class WaterMarkRes {
    // AUTOFILLED
    private Integer isSys;

    private String config;
}

package com.zalmevel.ebuilder.common.module.app.dto;

import lombok.Data;

@Data
public class AppDto {
    private Object ebBusinessId;
}

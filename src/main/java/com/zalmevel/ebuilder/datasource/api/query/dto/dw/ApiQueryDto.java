package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import lombok.Data;

@Data
public class ApiQueryDto {
}

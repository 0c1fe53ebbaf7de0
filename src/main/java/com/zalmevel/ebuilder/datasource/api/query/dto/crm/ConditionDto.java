package com.zalmevel.ebuilder.datasource.api.query.dto.crm;

import lombok.Data;

@Data
public class ConditionDto {
}

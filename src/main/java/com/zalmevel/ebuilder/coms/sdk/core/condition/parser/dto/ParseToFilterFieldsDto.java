package com.zalmevel.ebuilder.coms.sdk.core.condition.parser.dto;

import lombok.Data;

/** ParseToFilterFieldsDto */
@Data
public class ParseToFilterFieldsDto {
}
